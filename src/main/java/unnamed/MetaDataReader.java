/*
 * Reads one string from the host app's manifest meta-data; it returns null when the app declares
 * no meta-data or lacks that key.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataReader {

	public static String getMetaData(Activity activity, String key) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData == null ? null : info.metaData.getString(key);
	}
}
