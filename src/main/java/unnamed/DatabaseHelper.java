package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/** The host app, whose own promo is never offered. */
	static String hostPackage;

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		// Set on every construction; AdFetcher reads it, so a helper must be built first.
		hostPackage = context.getPackageName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ads (id INTEGER PRIMARY KEY, packageName TEXT, title TEXT, description TEXT, url TEXT,"
				+ " iconUrl TEXT, appName TEXT, trackId TEXT, openInBrowser TEXT, showCount INTEGER DEFAULT 0)");
		// This table has no key, so rows may repeat. Each inserted promo starts with showCount 0.
		db.execSQL("CREATE TABLE auto_install (trackId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// the version is the host app's: the schema stays the same
	}
}
