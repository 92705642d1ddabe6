/* Stand-in for the ad SDK's install receiver: the host declares it in its manifest; it does nothing. */
package com.ironsource.mobilcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class InstallationTracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
