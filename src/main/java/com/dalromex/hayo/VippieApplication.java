package com.dalromex.hayo;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalromex.hayo.service.SipService;
import com.dalromex.hayo.service.core.SipServiceManager;

/**
 * The application: its settings, and the SIP service's start and auto-register.
 */
public class VippieApplication extends Application {
	private static VippieApplication instance;
	private static volatile boolean autoRegister;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static VippieApplication getInstance() {
		return instance;
	}

	/** The app's one settings file; the binder's saveAccount writes the account here. */
	public static SharedPreferences getSettings() {
		return instance.getSharedPreferences("settings", MODE_PRIVATE);
	}

	public boolean isStartOnBootEnabled() {
		return getSettings().getBoolean("startOnBoot", true);
	}

	public static boolean isRegisterEnabled() {
		return getSettings().getBoolean("register", true);
	}

	public static boolean canRegister() {
		SharedPreferences settings = getSettings();
		return !TextUtils.isEmpty(settings.getString("username", null))
				&& !TextUtils.isEmpty(settings.getString("password", null))
				&& !TextUtils.isEmpty(settings.getString("domain", null));
	}

	public static void setAutoRegister(boolean enabled) {
		autoRegister = enabled;
	}

	/** Called by the service once the core is initialized: registers the saved account if asked. */
	public static void onSipServiceInit() {
		if (autoRegister) {
			autoRegister = false;
			SharedPreferences settings = getSettings();
			SipServiceManager.addAccount(settings.getString("username", null) + "@"
					+ settings.getString("domain", null), true);
		}
	}

	public static void startSipService() {
		instance.startService(new Intent(instance, SipService.class));
	}
}
