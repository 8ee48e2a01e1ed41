/*
 * Starts the download service, named by class in this app's package, for every broadcast received,
 * whatever its action or extras.
 */
package com.fenvevel.serviceDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackgroundServiceReceiverDownload extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent i = new Intent();
		i.setClassName(context.getPackageName() ,		"com.fenvevel.serviceDownload.BackgroundServiceDownload");
		
		context.startService(i);
	}
}
