/*
 * Entry point for a video-download SDK. getInstance returns null after an alert when no network is
 * available or AdManager's prerequisites fail; otherwise it builds a process-wide singleton.
 * Construction sends tracking code 0, initialises AdManager, opens the SDK database, starts a
 * background config check, resolves layout ids by name and obtains the VideoDownloadHelper.
 * Settings live in static fields read through getters, so the download path, listener and
 * auto-start flag apply regardless of instance. Downloads go through startDownloadWithFormat,
 * whose first call may also show an upgrade dialog for a fetched ad.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import yt.sdk.access.YTListener;
import yt.sdk.access.YTSDK.DownloadFormat;

public final class YtManager {

	/**
	 * Created once by getInstance, and only after its checks pass.
	 */
	private static YtManager instance;

	// internal parameters
	private static DatabaseHelper database = null;
	/**
	 * Relative download folder; getDownloadPath restores this default whenever the value has been
	 * set to empty.
	 */
	private static String downloadPath = "/downloads/";
	private static boolean autoStart = true;
	/**
	 * Last format used: startDownload reuses it and startDownloadWithFormat replaces it.
	 */
	private static DownloadFormat downloadFormat = DownloadFormat.downloadpopup;
	/**
	 * Set by the first startDownloadWithFormat call and not cleared in this class, so the ad fetch
	 * happens at most once per process.
	 */
	private static boolean downloading = false;
	/**
	 * Layout ids resolved by resource name; -1 means not loaded yet or cleared by onConfigChanged.
	 */
	private static int dialogLayoutId = -1;
	private static int listItemLayoutId = -1;
	private static int settingsLayoutId = -1;
	private static int unusedLayoutId = -1;

	// downloader
	VideoDownloadHelper downloader;
	/**
	 * Default callback that only logs; setListener replaces it unless given null, and getListener
	 * hands out whichever listener is current.
	 */
	private static YTListener listener = new YTListener() {
		@Override
		public void downloadStart(String id, String name, String path,
				String formatType) {
			Logger.log(this, "Download Start ID : " + id);
		}

		@Override
		public void downloadFailed(String id, String name, String path) {
			Logger.log(this, "downloadFailed");
		}

		@Override
		public void downloadComplete(String id, String path, String formatType) {
		}
	};

	/**
	 * database is assigned only here, so getDatabase works only after an instance has been
	 * constructed.
	 */
	private YtManager(Activity a) {
		AdSdkHelper.sendTracking(a, 0);
		AdManager.getInstance(a);
		database = new DatabaseHelper(a, AdSdkHelper.getDbName(a),
				AdSdkHelper.getVersionCode(a));
		new AuthCheckTask(a).execute();
		loadLayoutIds(a);
		downloader = VideoDownloadHelper.getInstance(a);
	}

	public static int getDialogLayoutId() {
		return dialogLayoutId;
	}

	/**
	 * The checks run on every call, not just the first, so a later call can still return null.
	 */
	public static YtManager getInstance(Activity a) {
		if (!AdSdkHelper.isNetworkAvailable(a)) {
			AlertHelper.showAlert(AdSdkHelper.getResourceId(a, "string",
					"yt_connection_error_title"),
					AdSdkHelper.getResourceId(a, "string",
							"yt_connection_error_msg"), a);
			return null;
		}
		if (!AdManager.checkPrerequisites(a))
			return null;
		if (instance == null)
			instance = new YtManager(a);
		return instance;
	}

	public static void setDownloadPath(String path) {
		downloadPath = path;
	}

	public static void setListener(YTListener l) {
		if (l != null)
			listener = l;
	}

	public static void setAutoStart(boolean auto) {
		autoStart = auto;
	}

	public static int getSettingsLayoutId() {
		return settingsLayoutId;
	}

	private static void loadLayoutIds(Activity a) {
		dialogLayoutId = AdSdkHelper.getResourceId(a, "layout",
				"yt_dialog_custom");
		listItemLayoutId = AdSdkHelper.getResourceId(a, "layout",
				"yt_dialog_list_textview");
		settingsLayoutId = AdSdkHelper.getResourceId(a, "layout",
				"yt_setting_dialog_custom");
	}

	public static int getListItemLayoutId() {
		return listItemLayoutId;
	}

	public static boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * In portrait the layout ids are reloaded and the settings layout is cleared again unless
	 * keepLast is set; in landscape all three ids become -1.
	 */
	public final void onConfigChanged(Activity activity, boolean portrait, boolean keepLast) {
		if (portrait) {
			YtManager.loadLayoutIds(activity);
                    if (!keepLast) {
                        settingsLayoutId = -1;
                    }
		} else {
			dialogLayoutId = -1;
			listItemLayoutId = -1;
			settingsLayoutId = -1;
		}
	}

	/**
	 * Java monitors are reentrant, so the nested synchronized block in startDownloadWithFormat
	 * does not block this thread.
	 */
	public final void startDownload(Activity activity, String link) {
		synchronized (this) {
			startDownloadWithFormat(activity, link, YtManager.downloadFormat);
		}
	}

	/**
	 * Every branch calls downloadVideo with the new format; the branches differ only in whether an
	 * ad is fetched and its dialog posted.
	 */
	public final void startDownloadWithFormat(final Activity activity, String link,
			DownloadFormat format) {
		synchronized (this) {
			YtManager.downloadFormat = format;
			if (!downloading) {
				downloading = true;
				final AdInfo adInfo = new AdFetcher().fetchAd();
				if (adInfo != null) {
					// The dialog is posted to the UI thread while downloadVideo is called right
					// away on the caller's thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloader.showUpgradeDialog(activity, adInfo);
						}
					});
					downloader.downloadVideo(activity, link, downloadFormat);
				} else {
					downloader.downloadVideo(activity, link, downloadFormat);
				}
			} else {
				downloader.downloadVideo(activity, link, downloadFormat);
			}
		}
	}

	public static boolean isAutoDownload() {
		return autoStart;
	}

	public static int getUnusedLayoutId() {
		return unusedLayoutId;
	}

	/**
	 * Requires a constructed YtManager, because database is created in the constructor; returns
	 * the helper's writable database.
	 */
	public static SQLiteDatabase getDatabase() {
		return database.getWritableDatabase();
	}

	public static String getDownloadPath() {
		if (AdSdkHelper.isEmpty(downloadPath))
			downloadPath = "/downloads/";
		return downloadPath;
	}

	public static YTListener getListener() {
		return listener;
	}

	/**
	 * Downloads the config off the UI thread; onPostExecute then runs on the UI thread, where
	 * alerts and dialogs can be shown.
	 */
	final class AuthCheckTask extends AsyncTask<String, Void, Boolean> {

		private Activity activity;

		public AuthCheckTask(Activity a) {
			activity = a;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Empty config text leaves success true, so only a failing applyConfig reports false.
			String configText = AdSdkHelper
					.downloadZipText(YtUrlBuilder.buildUrl(activity));
			boolean success = true;
			if (!AdSdkHelper.isEmpty(configText))
				success = AdSdkHelper.applyConfig(activity, configText);
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			AdFetcher fetcher = new AdFetcher();
			AdInfo adSel = fetcher.fetchAd();
			// The outcome depends on the enabled flag set through YtUrlBuilder.setEnabled, not on
			// the task result; when the flag is off, an auth-failed alert and the install dialog
			// are shown.
			if (!YtUrlBuilder.isEnabled()) {
				AlertHelper.showAlert(
						AdSdkHelper.getResourceId(activity, "string",
								"yt_server_auth_failed_title"), AdSdkHelper
								.getResourceId(activity, "string",
										"yt_server_auth_failed_msg"), activity);
				AdManager.getInstance(activity).showInstallDialog(activity);
			}
		}
	}
}
