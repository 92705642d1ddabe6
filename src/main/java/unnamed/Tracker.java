package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public final class Tracker {

	/** The stored promo of another app than packageName that was shown least; null when there is none. */
	public AdInfo selectAd(String packageName) {
		// Least shown first, then lowest id. Rows whose packageName is NULL never match !=.
		Cursor c = YtManager.getDatabase().query("ads", null, "packageName != ?", new String[] { packageName }, null,
				null, "showCount, id", "1");
		try {
			return c.moveToFirst() ? new AdInfo(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores count as given; callers work out the new value.
	 */
	public void updateShowCount(int id, int count) {
		ContentValues values = new ContentValues();
		values.put("showCount", count);
		YtManager.getDatabase().update("ads", values, "id = ?", new String[] { String.valueOf(id) });
	}
}
