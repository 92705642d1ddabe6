/*
 * Tracks downloads handed to the system DownloadManager and tells the SDK listener how each one
 * ended. DownloadTask enqueues a request off the UI thread. The receiver takes a download
 * broadcast, looks up that download's URI and status, and matches it by URL against
 * pendingDownloads, which must hold the video before the broadcast arrives. A notification click
 * opens the system downloads screen instead.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Hands the picked streams to Android's DownloadManager and reports their end to the listener. */
public final class DownloadController {

	static DownloadController instance;

	Activity activity;
	DownloadManager downloadManager;
	NotificationManager notificationManager;
	/**
	 * Matched by url; an entry is removed at its first match, so each one is reported once.
	 */
	final List<VideoInfo> pendingDownloads = new ArrayList<VideoInfo>();

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
			// A missing id gives -1, which matches no enqueued download, so the cursor is empty
			// and the method returns.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
			try {
				if (!c.moveToFirst())
					return;
				String url = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
				int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				for (VideoInfo video : pendingDownloads) {
					if (!video.url.equals(url))
						continue;
					// Removing inside the for-each is only possible because the loop returns right
					// after it.
					pendingDownloads.remove(video);
					// Any status other than successful is reported as a failure.
					if (status == DownloadManager.STATUS_SUCCESSFUL)
						YtManager.getListener().downloadComplete(video.videoId, video.fileName, video.format);
					else
						YtManager.getListener().downloadFailed(video.videoId, video.title, video.fileName);
					return;
				}
			} finally {
				c.close();
			}
		}
	};

	/** Enqueues title, url, fileName and quality as a download of url to fileName. */
	final class DownloadTask extends AsyncTask<String, Void, Long> {

		@Override
		protected Long doInBackground(String... params) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(params[1]));
			request.setTitle(params[0]);
			// The quality (params[3]) becomes the notification's description.
			request.setDescription(params[3]);
			request.setDestinationUri(Uri.fromFile(new File(params[2])));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The returned id is the one the receiver later gets as EXTRA_DOWNLOAD_ID.
			return downloadManager.enqueue(request);
		}
	}
}
