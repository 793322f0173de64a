package com.dalromex.hayo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the service's DEINIT on SipService.createDeinitIntent's broadcast, after its delay.
 */
class DeinitReceiver extends BroadcastReceiver {
	private final SipService service;

	DeinitReceiver(SipService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.scheduleDeinit(intent.getIntExtra("delay", 0));
	}
}
