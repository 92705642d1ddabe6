/*
 * Loads remote images into views. One lazily created instance starts an AsyncTask for each call;
 * the task fetches and decodes the image in the background and sets it on the view on the UI
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {

	private static ImageLoader instance;

	public static ImageLoader getInstance(Activity activity) {
		// The activity is not kept, and every call returns the same instance.
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/** Loads the image at url off the UI thread and sets it on imageView. */
	public void display(final String url, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = AdSdkHelper.open(url);
					// A non-200 answer or undecodable data gives null, and the view keeps its
					// current image.
					return in == null ? null : BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					Logger.log(ImageLoader.class, "image not loaded: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
