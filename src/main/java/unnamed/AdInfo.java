/*
 * Holds one row of the ads table, read column by column from a cursor positioned on that row.
 */
package unnamed;

import android.database.Cursor;

/** A promo from the config, as stored in the ads table. */
public final class AdInfo {

	/** The columns the config fills, under the config's own keys. */
	static final String[] COLUMNS = { "id", "packageName", "title", "description", "url", "iconUrl", "appName",
			"trackId", "openInBrowser" };

	public int id;
	/**
	 * Not in COLUMNS, so the config never sets it; the table keeps it, starting at 0.
	 */
	public int showCount;
	public String packageName;
	public String title;
	public String description;
	public String url;
	public String iconUrl;
	public String appName;
	public String trackId;
	public String openInBrowser;

	/**
	 * The cursor must be on a row that has every column read here, showCount included, or
	 * getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	AdInfo(Cursor c) {
		id = c.getInt(c.getColumnIndexOrThrow("id"));
		showCount = c.getInt(c.getColumnIndexOrThrow("showCount"));
		packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
		title = c.getString(c.getColumnIndexOrThrow("title"));
		description = c.getString(c.getColumnIndexOrThrow("description"));
		url = c.getString(c.getColumnIndexOrThrow("url"));
		iconUrl = c.getString(c.getColumnIndexOrThrow("iconUrl"));
		appName = c.getString(c.getColumnIndexOrThrow("appName"));
		trackId = c.getString(c.getColumnIndexOrThrow("trackId"));
		openInBrowser = c.getString(c.getColumnIndexOrThrow("openInBrowser"));
	}
}
