package com.dalromex.hayo.service;

import android.content.Intent;

/**
 * Sends the broadcast of one action from the service.
 */
class ActionBroadcaster implements Runnable {
	private final SipService service;
	private final String action;

	ActionBroadcaster(SipService service, String action) {
		this.service = service;
		this.action = action;
	}

	@Override
	public void run() {
		service.sendBroadcast(new Intent(action));
	}
}
