package com.dalromex.hayo.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs SipService's messages on its thread: 1 = INIT, 2 = DEINIT (then FINISH is scheduled),
 * 3 = FINISH.
 */
class SipServiceHandler extends Handler {
	private final SipService service;

	SipServiceHandler(SipService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.init();
			break;
		case 2:
			service.deinit();
			service.scheduleFinish();
			break;
		case 3:
			service.stopSelf();
			break;
		}
	}
}
