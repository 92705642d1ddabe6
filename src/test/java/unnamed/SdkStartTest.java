/*
 * Checks YtManager's start, reached through start(). With network and a declared ad SDK it returns
 * a manager, inits the ad SDK once with the manifest key, opens the database and resolves its
 * layouts. Without network, without the ad SDK's receiver in the manifest, or with a different ad
 * key there, it returns null and shows an alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import com.ironsource.mobilcore.InstallationTracker;
import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SdkStartTest extends SdkTestCase {

	@Test
	public void startsWithNetworkAndAdSdk() {
		assertNotNull(start());
		assertEquals(Arrays.asList("init YOUR_MOBILECORE_DEV_HASH"), MobileCore.requests);
		assertTrue(YtManager.getDatabase().isOpen());
		assertTrue(YtManager.getDialogLayoutId() > 0 && YtManager.getSettingsLayoutId() > 0);
		assertTrue("the config host did not answer: the default stays", YtUrlBuilder.isEnabled());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkShowsConnectionAlert() {
		noNetwork();
		assertNull(start());
		assertAlert("No connection", "Check your network connection and try again.");
	}

	@Test
	public void undeclaredAdReceiverShowsInitialiseFailed() {
		shadowOf(activity.getPackageManager()).removeReceiver(new ComponentName(activity, InstallationTracker.class));
		assertNull(start());
		assertAlert("Video downloader not started", "Declare the ad SDK's service and receiver in the manifest.");
		// No init request means that the manifest check fails before the ad SDK is started.
		assertTrue(MobileCore.requests.isEmpty());
	}

	@Test
	public void otherAdKeyInManifestShowsConflict() {
		Bundle metaData = new Bundle();
		// Replaces the app's meta-data with a bundle holding only this key, set to another value.
		metaData.putString("key_app_3", "ANOTHER_KEY");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		assertNull(start());
		assertAlert("Video downloader not started", "The ad SDK key in the manifest does not match.");
	}
}
