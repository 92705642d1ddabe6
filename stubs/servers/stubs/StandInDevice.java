/*
 * Does the device's part that Robolectric's DownloadManager leaves out: it fetches each enqueued download into its
 * destination, sets its status and broadcasts its completion.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class StandInDevice {

	/** Ends the downloads not yet ended: fetched when succeed, else failed. */
	public static void finishDownloads(Context context, boolean succeed) throws IOException {
		ShadowDownloadManager manager = Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE));
		for (long id = 0; id < manager.getRequestCount(); id++) {
			ShadowDownloadManager.ShadowRequest request = Shadow.extract(manager.getRequest(id));
			// Ended requests keep their status, so a later call ends only the newer ones.
			if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED)
				continue;
			if (succeed) {
				InputStream in = new URL(request.getUri().toString()).openStream();
				Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
				in.close();
			}
			request.setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
