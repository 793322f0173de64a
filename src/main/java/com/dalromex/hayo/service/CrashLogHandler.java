package com.dalromex.hayo.service;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.voipswitch.util.LogUtil;

/**
 * Appends an uncaught exception to crash.log in the service's files folder, logs it and hands it
 * on to the previous handler.
 */
class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	private final SipService service;
	private final Thread.UncaughtExceptionHandler previous;

	CrashLogHandler(SipService service, Thread.UncaughtExceptionHandler previous) {
		this.service = service;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		File log = new File(service.getFilesDir(), "crash.log");
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			out.println("Thread: " + thread.getName());
			e.printStackTrace(out);
		} catch (IOException writeError) {
			LogUtil.logException(writeError);
		}
		LogUtil.logException(e);
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
