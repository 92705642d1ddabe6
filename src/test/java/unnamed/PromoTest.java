package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import yt.sdk.access.YTSDK.DownloadFormat;

public class PromoTest extends SdkTestCase {

	/** The promo dialog that the first download brings. */
	private Dialog firstDownload(String openInBrowser) throws Exception {
		sites.answerConfig = true;
		sites.addPromo("com.example.game", "Space Game", "Fly <b>far</b>", openInBrowser);
		return download(start());
	}

	/** The first dialog that an MP4 download brings. */
	private Dialog download(YtManager manager) {
		// Counting the shown dialogs first makes the result the first one this download shows, not
		// an older one; if none shows, get throws.
		int shown = ShadowDialog.getShownDialogs().size();
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadmp4);
		idle();
		return ShadowDialog.getShownDialogs().get(shown);
	}

	@Test
	public void upgradeRecordsThePromoDownloadsItsApkAndStartsTheInstaller() throws Exception {
		Dialog promo = firstDownload("N");
		assertEquals("Space Game", this.<TextView>view(promo, "appName").getText().toString());
		// The description carries HTML markup; the dialog renders it, so the tags are not in the
		// text.
		assertEquals("Fly far", this.<TextView>view(promo, "upgradeDesc").getText().toString());
		assertNotNull(((BitmapDrawable) this.<ImageView>view(promo, "appicon").getDrawable()).getBitmap());
		view(promo, "yt_upgrade_Btn").performClick();
		assertFalse(promo.isShowing());
		Cursor taken = YtManager.getDatabase().rawQuery("SELECT trackId FROM auto_install", null);
		taken.moveToFirst();
		assertEquals("track1", taken.getString(0));
		taken.close();

		Dialog progress = ShadowDialog.getLatestDialog();
		File apk = new File(Environment.getExternalStorageDirectory(), "1.apk");
		assertEquals("Downloading to " + apk, this.<TextView>view(progress, "upgradeDesc").getText().toString());
		// The APK fetch's pending work runs here; the bar reaching 100 and the dialog closing
		// follow from it.
		idle();
		assertEquals(100, this.<ProgressBar>view(progress, "progressBar").getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.length(), 5000 * ("apk /promo/1.apk\n").length());
	}

	@Test
	public void skipClosesAndABrowserPromoOpensItsUrl() throws Exception {
		Dialog promo = firstDownload("Y");
		view(promo, "yt_skip_Btn").performClick();
		assertFalse(promo.isShowing());
		// The promo is shown again directly; it was added with openInBrowser "Y", so upgrade opens
		// the APK url instead of downloading it.
		VideoDownloadHelper.getInstance(activity).showUpgradeDialog(activity, new AdFetcher().fetchAd());
		view(ShadowDialog.getLatestDialog(), "yt_upgrade_Btn").performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://config.example/promo/1.apk", browser.getDataString());
	}

	@Test
	public void failedApkDownloadStartsNoInstaller() throws Exception {
		Dialog promo = firstDownload("N");
		sites.serveApks = false;
		view(promo, "yt_upgrade_Btn").performClick();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLaterSessionsFirstDownloadShowsThePromoAndStillDownloads() throws Exception {
		firstDownload("N");
		// the host app starts again, and the config host doesn't answer this time
		tearDown();
		setUp();
		Dialog promo = download(start());
		assertEquals("Space Game", this.<TextView>view(promo, "appName").getText().toString());
		// setUp does not clear events, so index 0 is the first start event this test recorded; the
		// promo does not stop the download.
		assertEquals("start abc123 Cats & Dogs " + DownloadTest.file("Cats_Dogs_720p.mp4") + " MP4 720p", events.get(0));
	}
}
