/*
 * Callbacks of ApkDownloadTask, each run on the UI thread.
 */
package unnamed;

import android.content.Context;

public interface ProgressListener {

	void onPreDownload();

	void onProgress(ApkDownloadTask apkDownloadTask);

	void onDownloaded(Context context);

	void onError();
}
