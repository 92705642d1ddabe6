package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInSites;
import yt.sdk.access.YTListener;

/** A host activity, the stand-in sites and a listener that records the SDK's callbacks; the SDK's singletons anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	StandInSites sites;
	Activity activity;
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		set(YtManager.class, "instance", null);
		set(YtManager.class, "downloading", false);
		set(AdManager.class, "instance", null);
		set(AdManager.class, "clickCount", 0);
		set(VideoDownloadHelper.class, "sharedInstance", null);
		set(DownloadController.class, "instance", null);
		// The path is relative to external storage with a slash at each end, the form FolderTest
		// expects back after a change.
		YtManager.setDownloadPath("/downloads/");
		YtUrlBuilder.setEnabled("Y");
		MobileCore.requests.clear();
		// Async tasks run their background part at once on the calling thread, so only the part
		// they post to the main looper waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		sites = StandInSites.start();
		// DownloadTest expects the popup's rows in this same order, 17, 18, 43, 22, with the title
		// still HTML-escaped as the page gives it.
		sites.addVideo("abc123", "Cats &amp; Dogs", 17, 18, 43, 22);
		activity = Robolectric.setupActivity(Activity.class);
		YtManager.setListener(new YTListener() {
			// Each callback becomes one space-joined line; the failed line leaves out the name.
			public void downloadStart(String id, String name, String path, String formatType) {
				events.add("start " + id + " " + name + " " + path + " " + formatType);
			}

			public void downloadFailed(String id, String name, String path) {
				events.add("failed " + id + " " + path);
			}

			public void downloadComplete(String id, String path, String formatType) {
				events.add("complete " + id + " " + path + " " + formatType);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		sites.stop();
		Field database = YtManager.class.getDeclaredField("database");
		database.setAccessible(true);
		// A null field means no helper was made in this test, so there is nothing to close.
		if (database.get(null) != null)
			((DatabaseHelper) database.get(null)).close();
	}

	/**
	 * Writes a static field by name, private or not; a wrong name throws NoSuchFieldException.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	<T extends View> T view(Dialog dialog, String name) {
		// Finds a dialog view by its resource name through the SDK's own id lookup; the type
		// parameter lets each test take the view class it needs.
		return dialog.findViewById(AdSdkHelper.getResourceId(activity, "id", name));
	}

	void noNetwork() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void idle() {
		// Runs only the tasks that are due now; delayed ones need idleFor, as PlayerTest does.
		shadowOf(Looper.getMainLooper()).idle();
	}

	YtManager start() {
		// The manager is null when a start check fails, as SdkStartTest shows; idle lets the
		// posted start work finish before the caller goes on.
		YtManager manager = YtManager.getInstance(activity);
		idle();
		return manager;
	}

	static void assertAlert(String title, String message) {
		// Checks only the newest alert; if none was shown, reading it fails.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(alert).getTitle().toString());
		assertEquals(message, shadowOf(alert).getMessage().toString());
	}
}
