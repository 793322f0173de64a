/*
 * Broadcast receiver that starts the SIP service with auto-registration turned on, but only when
 * start-on-boot, registration and the ability to register all hold. It does not check the intent's
 * action, and otherwise it only logs.
 */
package com.dalromex.hayo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalromex.hayo.VippieApplication;
import com.voipswitch.util.LogUtil;

public class ServiceAutoStarter extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent) 
    {
		LogUtil.info("ServiceAutoStarter.onReceive()");	

		// Register if demanded
		if(VippieApplication.getInstance().isStartOnBootEnabled() && VippieApplication.isRegisterEnabled() && VippieApplication.canRegister())
		{
			LogUtil.info("Register triggered after phone boot");
			// Set before the start call, so the flag is already in place when startSipService
			// runs.
			VippieApplication.setAutoRegister(true);
			VippieApplication.startSipService();
		}
		else
			LogUtil.info("ServiceAutoStarter - Service service start skipped");
    }
}
