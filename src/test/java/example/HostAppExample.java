package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandInDevice;
import stubs.StandInSites;
import unnamed.YtManager;
import yt.sdk.access.YTListener;
import yt.sdk.access.YTSDK.DownloadFormat;

/** A host app's part, run under Robolectric with the stand-ins of stubs/: it starts the SDK and downloads a video. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	public static class HostActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			YtManager sdk = YtManager.getInstance(this);
			System.out.println("SDK started: " + (sdk != null));
			YtManager.setListener(new YTListener() {
				public void downloadStart(String id, String name, String path, String formatType) {
					System.out.println("download started: " + id + " \"" + name + "\" " + formatType + " to " + path);
				}

				public void downloadFailed(String id, String name, String path) {
					System.out.println("download failed: " + id + " " + path);
				}

				public void downloadComplete(String id, String path, String formatType) {
					System.out.println("download complete: " + id + " " + formatType + " in " + path);
				}
			});
			// Called after setListener, so the start event has a listener to reach.
			sdk.startDownloadWithFormat(this, "dQw4w9WgXcQ", DownloadFormat.downloadmp4);
		}
	}

	@Test
	public void run() throws Exception {
		// Runs each AsyncTask body on the calling thread, so background work is done before the
		// next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StandInSites sites = StandInSites.start();
		// The numbers are itags 17, 18 and 22, which FormatNameResolver labels 3GP 144p, MP4 360p
		// and MP4 720p.
		sites.addVideo("dQw4w9WgXcQ", "An example video", 17, 18, 22);
		Activity host = Robolectric.setupActivity(HostActivity.class);
		// Runs the work posted to the main thread, such as dialogs and AsyncTask results, before
		// the downloads are finished.
		shadowOf(Looper.getMainLooper()).idle();
		StandInDevice.finishDownloads(host, true);
		sites.stop();
	}
}
