package unnamed;

import android.content.ContentValues;

/** Records the promos the user took, beside the stored promos. */
public final class AutoInstallStore {

	/**
	 * Adds one row per call, so the same trackId may be stored many times.
	 */
	public void save(String trackId) {
		ContentValues values = new ContentValues();
		values.put("trackId", trackId);
		YtManager.getDatabase().insert("auto_install", null, values);
	}
}
