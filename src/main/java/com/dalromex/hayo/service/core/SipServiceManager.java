package com.dalromex.hayo.service.core;

import java.util.Map;
import java.util.Queue;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;

import com.dalromex.hayo.service.SipService;

/**
 * The service's SIP core, one per process. It keeps the accounts, codecs, calls and messages that
 * the binder's calls work on, from initialize to release.
 */
public final class SipServiceManager {
	static final class Account {
		final String name;
		boolean enabled;
		boolean flag;

		Account(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		/** The part of the SIP address before '@'. */
		String user() {
			int at = name.indexOf('@');
			return at < 0 ? name : name.substring(0, at);
		}

		/** The part of the SIP address after '@'. */
		String domain() {
			int at = name.indexOf('@');
			return at < 0 ? "" : name.substring(at + 1);
		}
	}

	static final class Codec {
		boolean enabled;
		boolean flag;
		String param;
		int value;
	}

	static final class Call {
		String destination;
		int duration;
		int type;
	}

	/** Accounts by id, in id order. */
	static final SortedMap<Integer, Account> accounts = new ConcurrentSkipListMap<>();
	static final Map<Integer, Codec> codecs = new ConcurrentHashMap<>();
	static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
	/** Queued messages, each {destination, text}. */
	static final Queue<String[]> messages = new ConcurrentLinkedQueue<>();
	static volatile Call nextCall = new Call();
	static volatile int selectedCodec = -1;
	private static final AtomicInteger lastAccountId = new AtomicInteger();

	static volatile SipService service;
	static volatile Context context;
	private static volatile boolean initialized;

	private SipServiceManager() {
	}

	public static void attach(SipService sipService) {
		service = sipService;
	}

	public static synchronized void initialize() throws ServiceException {
		if (service == null) {
			throw new ServiceException("SipServiceManager: no service attached");
		}
		clear();
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setup(Context audioContext) {
		context = audioContext;
	}

	public static synchronized void release() throws ServiceException {
		if (!initialized) {
			throw new ServiceException("SipServiceManager: not initialized");
		}
		initialized = false;
		clear();
	}

	private static void clear() {
		accounts.clear();
		codecs.clear();
		calls.clear();
		messages.clear();
		nextCall = new Call();
		selectedCodec = -1;
		lastAccountId.set(0);
	}

	/** Adds an account under a new id, counted up from 1 since initialize. */
	public static int addAccount(String name, boolean enabled) {
		int id = lastAccountId.incrementAndGet();
		accounts.put(id, new Account(name, enabled));
		return id;
	}
}
