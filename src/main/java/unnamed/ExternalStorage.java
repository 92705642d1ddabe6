package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ExternalStorage {

	/** "sdCard": the primary external storage; "externalSdCard": a writable removable card, when one is mounted. */
	public static Map<String, File> getStorageDirs() {
		Map<String, File> dirs = new HashMap<String, File>();
		dirs.put("sdCard", Environment.getExternalStorageDirectory());
		// A colon-separated list; the first writable directory wins. When none is writable, only
		// "sdCard" is in the map.
		String secondary = System.getenv("SECONDARY_STORAGE");
		for (String path : secondary == null ? new String[0] : secondary.split(":")) {
			File card = new File(path);
			if (card.isDirectory() && card.canWrite()) {
				dirs.put("externalSdCard", card);
				break;
			}
		}
		return dirs;
	}
}
