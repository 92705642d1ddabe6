/*
 * Wraps the mobileCore ad SDK for the host app. A lazily created singleton first checks that the
 * SDK classes, its service and its receiver are present, and that the manifest meta-data holds no
 * conflicting key. It then initialises the SDK with the static app key. Callers report user
 * actions through onAppAction, which counts them in a static counter, shows an interstitial on
 * every showInterval-th action starting with the first, and opens an install dialog on the second.
 * showInstallDialog picks a promoted app through Tracker, builds the dialog entirely in code on
 * the UI thread, and hands the Install and Skip buttons to listener classes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;

import java.io.File;

public class AdManager {

	/**
	 * Shared singleton, created by the first getInstance call and never replaced, so later
	 * activities reuse the instance built with the first one.
	 */
	private static AdManager instance;
	/**
	 * Divisor for onAppAction: an interstitial shows when the zero-based action count is a
	 * multiple of it.
	 */
	public static int showInterval = 2;
	/**
	 * Number of onAppAction calls in this process; it is static, so it persists across activities
	 * and is never reset here.
	 */
	private static int clickCount = 0;
	/**
	 * Key passed to MobileCore.init and compared, ignoring case, with the key_app_3 meta-data in
	 * isKeyMismatch.
	 */
	private static String appKey = "YOUR_MOBILECORE_DEV_HASH";
	/**
	 * Selects which SDK class isSdkAvailable probes; any value other than revmob or mobilecore
	 * falls through to the third class name.
	 */
	public static String adNetwork = "mobilecore";

	/**
	 * checkPrerequisites runs here only for its alerts: its result is ignored and MobileCore.init
	 * is still attempted, with any exception printed and swallowed.
	 */
	private AdManager(final Activity activity) {
		AdManager.checkPrerequisites(activity);
		try {
			MobileCore.init(activity, AdManager.appKey, LOG_TYPE.PRODUCTION,
					AD_UNITS.ALL_UNITS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not synchronized, so it assumes calls come from one thread; the activity argument matters
	 * only on the first call.
	 */
	public static AdManager getInstance(final Activity activity) {
		if (instance == null)
			instance = new AdManager(activity);
		return instance;
	}

	/**
	 * Probes by class name with Class.forName; any exception, such as ClassNotFoundException,
	 * makes the result false.
	 */
	private static boolean isSdkAvailable() {
		String adClassName;
		if (adNetwork.equalsIgnoreCase("revmob")) {
			adClassName = "com.revmob.ads.fullscreen.FullscreenActivity";
		} else if (adNetwork.equalsIgnoreCase("mobilecore")) {
			adClassName = "com.ironsource.mobilcore.MobileCoreReport";
		} else {
			adClassName = "com.startapp.android.publish.list3d.List3DActivity";
		}
		boolean ret = true;
		try {
			Class.forName(adClassName);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Asks the PackageManager for services matching an explicit intent to the MobileCoreReport
	 * class, which is non-empty only when the service is declared in the manifest; a missing class
	 * also yields false.
	 */
	private static boolean hasServiceRegistered(final Context cx) {
		PackageManager pm = cx.getPackageManager();
		boolean ret = true;
		try {
			ret = pm
					.queryIntentServices(
							new Intent(cx, Class
									.forName("com.ironsource.mobilcore.MobileCoreReport")),
							PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Same check as hasServiceRegistered, but for the InstallationTracker broadcast receiver.
	 */
	private static boolean hasReceiverRegistered(final Context cx) {
		PackageManager pm = cx.getPackageManager();
		boolean ret = true;
		try {
			ret = pm
					.queryBroadcastReceivers(
							new Intent(cx, Class
									.forName("com.ironsource.mobilcore.InstallationTracker")),
							PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one alert appears: missing SDK
	 * jar, then missing service or receiver, then a key conflict. The alert texts are looked up by
	 * resource name at runtime.
	 */
	public static boolean checkPrerequisites(final Activity activity) {
		if (!AdManager.isSdkAvailable()) {
			AlertHelper.showAlert(
					AdSdkHelper.getResourceId(activity, "string",
							"yt_initialize_failed_title"),
					AdSdkHelper.getResourceId(activity, "string",
							"yt_mobilecore_jar_err"), activity);
			return false;
		}
		if (!AdManager.hasServiceRegistered(activity)
				|| !AdManager.hasReceiverRegistered(activity)) {
			AlertHelper.showAlert(
					AdSdkHelper.getResourceId(activity, "string",
							"yt_initialize_failed_title"),
					AdSdkHelper.getResourceId(activity, "string",
							"yt_mobilecore_activity_err"), activity);
			return false;
		}
		if (AdManager.isKeyMismatch(activity)) {
			AlertHelper.showAlert(
					AdSdkHelper.getResourceId(activity, "string",
							"yt_initialize_failed_title"),
					AdSdkHelper.getResourceId(activity, "string",
							"yt_mobilecore_conflict_err"), activity);
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when the key_app_3 meta-data exists, is non-empty and differs from appKey
	 * ignoring case; a missing entry or a failed lookup counts as no mismatch.
	 */
	private static boolean isKeyMismatch(final Activity activity) {
		boolean ret;
		try {
			String keyInMeta = MetaDataReader.getMetaData(activity,
					"key_app_3");
			ret = false;
			if (!AdSdkHelper.isEmpty(keyInMeta))
				ret = !AdManager.appKey.equalsIgnoreCase(keyInMeta);
		} catch (Exception e) {
			Logger.log(AdManager.class,
					"Failed to load meta-data, NameNotFound: " + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Each call sends tracking code 2 and increments the counter before the interval test.
	 */
	public final void onAppAction(final Activity activity) {
		AdSdkHelper.sendTracking(activity, 2);
		++AdManager.clickCount;
		// the interval is checked against the count before this action
		if ((AdManager.clickCount - 1) % AdManager.showInterval == 0) {
			AdSdkHelper.sendTracking(activity, 5);
			// The SDK call is posted to the UI thread, so onAppAction can be called from any
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MobileCore.showInterstitial(activity, null);
				}
			});
		}
		// Fires only on the second action in the process lifetime, independent of showInterval.
		if (AdManager.clickCount == 2) {
			showInstallDialog(activity);
		}
	}

	/**
	 * Shows an interstitial unconditionally without touching clickCount, yet sends the same
	 * tracking code 2 as onAppAction.
	 */
	public final void showInterstitial(final Activity activity) {
		AdSdkHelper.sendTracking(activity, 2);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobileCore.showInterstitial(activity, null);
			}
		});
	}

	/**
	 * Tracker.selectAd chooses an ad record for this package; when it returns null, nothing is
	 * shown or tracked.
	 */
	public final void showInstallDialog(final Activity activity) {
		String pkg = YtUrlBuilder.getPackageName(activity);
		final AdInfo selected = new Tracker().selectAd(pkg);
		if (selected == null) {
			return;
		}
		AdSdkHelper.sendTracking(activity, 3);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tracker tracker = new Tracker();
				// The show count is bumped before the dialog is built, so it is counted even if
				// building fails below.
				tracker.updateShowCount(selected.id, 1 + selected.showCount);
				Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout layout = new LinearLayout(activity);
				Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
				animation.setDuration(3000L);
				layout.setAnimation(animation);
				// Any exception while building views returns before setContentView, so in that
				// case the dialog is never shown.
				try {
					layout.setGravity(Gravity.CENTER);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setBackgroundColor(-855310);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
					layoutParams.setMargins(5, 5, 5, 5);
					TextView titleView = new TextView(activity);
					titleView.setId(50000);
					LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					titleParams.setMargins(0, 0, 0, 3);
					titleView.setLayoutParams(titleParams);
					titleView.setTextColor(-12434878);
					titleView.setText(selected.title);
					titleView.setTextSize(21.0F);
					titleView.setGravity(Gravity.CENTER);
					titleView.setTypeface(null, Typeface.BOLD);
					titleView.setPadding(10, 10, 10, 10);
					layout.addView(titleView);
					ScrollView scrollView = new ScrollView(activity);
					scrollView.setId(50001);
					scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
					ImageView imageView = new ImageView(activity);
					imageView.setId(50002);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The banner is read from a file named after the ad title in the SDK image
					// directory; if decoding fails, decodeFile returns null and the ImageView gets
					// no bitmap.
					imageView.setImageBitmap(BitmapFactory.decodeFile(new File(AdSdkHelper.getImageDir(activity),
							AdSdkHelper.getImageFileName(selected.title)).getAbsolutePath()));
					DisplayMetrics metrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Screens wider than 480 pixels get a 480-pixel-high image and narrower ones
					// get 320; for example, a 720-pixel-wide display gives 480.
					if (metrics.widthPixels > 480) {
						layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 480));
					} else {
						layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320));
					}
					TextView descriptionView = new TextView(activity);
					descriptionView.setId(500015);
					descriptionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					descriptionView.setBackgroundColor(-12434878);
					descriptionView.setTextColor(Color.WHITE);
					// The description is parsed as HTML, so markup in the ad text renders as
					// styled text.
					descriptionView.setText(Html.fromHtml(selected.description));
					descriptionView.setTextSize(18.0F);
					descriptionView.setGravity(Gravity.CENTER);
					descriptionView.setPadding(3, 3, 3, 3);
					layout.addView(descriptionView);
					LinearLayout buttonLayout = new LinearLayout(activity);
					buttonLayout.setId(50003);
					buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					buttonLayout.setLayoutParams(buttonLayoutParams);
					// Both buttons take weight 0.5, splitting the row evenly between them.
					LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F);
					installParams.setMargins(3, 3, 3, 3);
					Button installButton = new Button(activity);
					installButton.setId(500011);
					installButton.setText("Install");
					installButton.setLayoutParams(installParams);
					// The install listener receives the dialog, the ad record, the activity and
					// the same Tracker used above for the show count.
					installButton.setOnClickListener(new InstallClickListener(dialog, selected, activity, tracker));
					LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F);
					skipParams.setMargins(3, 3, 3, 3);
					Button skipButton = new Button(activity);
					skipButton.setId(500012);
					skipButton.setText("Skip");
					skipButton.setLayoutParams(skipParams);
					buttonLayout.addView(installButton);
					buttonLayout.addView(skipButton);
					skipButton.setOnClickListener(new SkipClickListener(dialog));
					layout.addView(buttonLayout);
				} catch (Exception e) {
					return;
				}
				dialog.setContentView(layout);
				// Back presses and outside touches do not dismiss the dialog; the Install and Skip
				// listeners each receive the dialog.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}
}
