/*
 * Runs on the UI thread and stores the new indeterminate progress dialog in the helper, so later
 * code can dismiss it. The host app must define the yt_resolving_msg string, since a missing one
 * gives id 0, which getString rejects.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/** Shows the progress dialog while a video is resolved. */
final class ShowProgressTask implements Runnable {

	private final VideoDownloadHelper helper;
	private final Activity activity;

	ShowProgressTask(VideoDownloadHelper helper, Activity activity) {
		this.helper = helper;
		this.activity = activity;
	}

	@Override
	public void run() {
		helper.progressDialog = ProgressDialog.show(activity, null,
				activity.getString(AdSdkHelper.getResourceId(activity, "string", "yt_resolving_msg")), true);
	}
}
