/*
 * Downloads one file over HTTP off the UI thread and reports to a ProgressListener: onPreDownload
 * before starting, onProgress after each chunk is written, then onDownloaded or onError at the
 * end. The total and done fields are written on the background thread and read through getProgress
 * by the listener on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Downloads url into saveDirectory, under the url's file name, reporting its progress. */
public final class ApkDownloadTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final URL url;
	private final File file;
	private final ProgressListener listener;
	private long total;
	private long done;

	public ApkDownloadTask(Context context, String url, String saveDirectory, ProgressListener listener)
			throws MalformedURLException {
		this.context = context;
		this.url = new URL(url);
		this.file = new File(saveDirectory + AdSdkHelper.fileNameFromUrl(url));
		this.listener = listener;
	}

	/** The share downloaded, in percent. */
	public long getProgress() {
		// total is -1 when the server sends no length, which gives 0 here; 512 of 2048 bytes gives
		// 25.
		return total > 0 ? done * 100 / total : 0;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreDownload();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// publishProgress runs after each write, so onProgress sees done with that chunk
			// included.
			for (int n; (n = in.read(buffer)) > 0; publishProgress()) {
				out.write(buffer, 0, n);
				done += n;
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			Logger.log(ApkDownloadTask.class, "download failed: " + e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.onProgress(this);
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		// Any non-200 answer or I/O failure ends here as onError.
		if (downloaded)
			listener.onDownloaded(context);
		else
			listener.onError();
	}
}
