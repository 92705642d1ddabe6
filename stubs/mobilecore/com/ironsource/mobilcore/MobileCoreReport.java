/* Stand-in for the ad SDK's reporting service: the host declares it in its manifest; it does nothing. */
package com.ironsource.mobilcore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class MobileCoreReport extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
