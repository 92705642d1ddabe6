/*
 * Gathers the static helpers the SDK shares: resource and package lookups, a network check, plain
 * HTTP GETs, stream copying, and the loading of the remote JSON config. The config path runs
 * downloadZipText, which unzips the first entry of the answer into text, then applyConfig.
 * applyConfig sets the enabled flag, upserts each promo into the ads table by id, and saves each
 * promo's image under the files directory, named from its title. open and copy are also used by
 * other classes for their own requests.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

public final class AdSdkHelper {

	/** The id of a resource of the host app, by type and name; 0 when it has none. */
	public static int getResourceId(Context context, String type, String name) {
		// getIdentifier takes name first and type second, the reverse of this method's argument
		// order.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty: "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null, so the result is false.
		return info != null && info.isConnected();
	}

	public static String getDbName(Context context) {
		return "yt_sdk.db";
	}

	public static int getVersionCode(Context context) {
		try {
			// Never below 1: a versionCode of 0 gives 1, and so does a package that cannot be
			// found.
			return Math.max(1, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	/** No tracking server is named: the event is only logged. */
	public static void sendTracking(Activity activity, int event) {
		Logger.log(AdSdkHelper.class, "tracking event " + event);
	}

	/** The answer to a GET of url, or null when it is not a 200. */
	static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any other status, such as 404, gives null; callers treat null as a failed request.
		return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
	}

	static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		// Loops until read returns 0 or -1, adding each chunk to total. Both streams are closed
		// afterwards, so callers must not reuse them.
		for (int n; (n = in.read(buffer)) > 0; total += n)
			out.write(buffer, 0, n);
		in.close();
		out.close();
		return total;
	}

	/** The text of the first file in the zip that url answers; empty when the request fails. */
	public static String downloadZipText(String url) {
		try {
			InputStream in = open(url);
			// A non-200 answer gives empty text, the same as an I/O failure.
			if (in == null)
				return "";
			ZipInputStream zip = new ZipInputStream(in);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// Only the first entry is read; a zip with no entries gives empty text.
			if (zip.getNextEntry() != null)
				copy(zip, text);
			zip.close();
			return text.toString("UTF-8");
		} catch (IOException e) {
			Logger.log(AdSdkHelper.class, "config not loaded: " + e);
			return "";
		}
	}

	/** Applies a JSON config: "enabled" ("Y" or "N") and "ads", the promos, stored with their images. */
	public static boolean applyConfig(Activity activity, String text) {
		try {
			JSONObject config = new JSONObject(text);
			// A missing "enabled" key counts as "Y".
			YtUrlBuilder.setEnabled(config.optString("enabled", "Y"));
			JSONArray ads = config.optJSONArray("ads");
			SQLiteDatabase db = YtManager.getDatabase();
			// A missing "ads" array skips the loop, but the method still returns true.
			for (int i = 0; ads != null && i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (String column : AdInfo.COLUMNS)
					values.put(column, ad.optString(column));
				// Updates by id first and inserts only when no row matched, so a promo sent again
				// replaces its fields while keeping its showCount.
				if (db.update("ads", values, "id = ?", new String[] { ad.optString("id") }) == 0)
					db.insert("ads", null, values);
				// An absent "image" key gives empty text, which URL rejects, so the whole apply
				// returns false, with earlier promos already written; a non-200 answer skips only
				// this image.
				InputStream image = open(ad.optString("image"));
				if (image != null)
					copy(image, new FileOutputStream(new File(getImageDir(activity), getImageFileName(ad.optString("title")))));
			}
			return true;
		} catch (Exception e) {
			Logger.log(AdSdkHelper.class, "config not applied: " + e);
			return false;
		}
	}

	public static File getImageDir(Context context) {
		File dir = new File(context.getFilesDir(), "yt_promos");
		// Creates the directory when it is absent, so a file can be written in it right away.
		dir.mkdirs();
		return dir;
	}

	public static String getImageFileName(String title) {
		// Each non-word character becomes an underscore: "Space Game!" gives "Space_Game_.img".
		return title.replaceAll("\\W", "_") + ".img";
	}

	public static String fileNameFromUrl(String url) {
		String path = url.replaceAll("[?#].*", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
