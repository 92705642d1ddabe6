/*
 * Stand-in for the mobileCore ad SDK, which is not rebuilt: it shows no ads. It records each request,
 * so that a run can see what the host code asked for.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class MobileCore {

	public enum LOG_TYPE {
		DEBUG, PRODUCTION
	}

	public enum AD_UNITS {
		ALL_UNITS
	}

	/** The requests made so far, such as "init KEY", "interstitial" and "stickee". */
	public static final List<String> requests = new ArrayList<String>();

	public static void init(Activity activity, String appKey, LOG_TYPE logType, AD_UNITS... units) {
		requests.add("init " + appKey);
	}

	public static void showInterstitial(Activity activity, Object listener) {
		requests.add("interstitial");
	}

	public static void showStickee(Activity activity) {
		requests.add("stickee");
	}
}
