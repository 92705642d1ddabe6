/*
 * Opens the folder picker from the quality dialog and checks how browsing, back, confirm, cancel
 * and close act on the stored download path. openFolderDialog first makes downloads/music/live and
 * downloads/video on external storage, so the picker lists two folders at its root. Confirm must
 * change YtManager's path and the quality dialog's label, and steer the next download there.
 * Cancel and close must leave "/downloads/" as setUp set it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import yt.sdk.access.YTSDK.DownloadFormat;

public class FolderTest extends SdkTestCase {

	/**
	 * Kept so the tests can still reach the quality dialog after the folder dialog opens over it
	 * and becomes the latest.
	 */
	private Dialog quality;

	private Dialog openFolderDialog() {
		new File(Environment.getExternalStorageDirectory(), "downloads/music/live").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "downloads/video").mkdirs();
		start().startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		quality = ShadowDialog.getLatestDialog();
		view(quality, "yt_Change_default_download_path_layout").performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void confirmSetsTheBrowsedFolderForTheNextDownload() {
		Dialog folders = openFolderDialog();
		TextView path = view(folders, "yt_downloadAbs_path_Tv");
		ListView list = view(folders, "yt_otherfolder_list");
		assertEquals(DownloadTest.file(""), path.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 is music at the root and live inside music, so two clicks land in music/live;
		// back then goes up one level.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadTest.file("music/live"), path.getText().toString());
		view(folders, "yt_back_Ib").performClick();
		assertEquals(DownloadTest.file("music"), path.getText().toString());
		view(folders, "yt_confirm_Btn").performClick();
		assertFalse(folders.isShowing());
		// The stored path is relative to external storage with a slash at each end, the same form
		// setUp uses.
		assertEquals("/downloads/music/", YtManager.getDownloadPath());
		assertEquals(DownloadTest.file("music"), this.<TextView>view(quality, "yt_change_default_absolutepath_Tv").getText().toString());
		this.<ViewGroup>view(quality, "yt_list").getChildAt(1).performClick();
		assertEquals("start abc123 Cats & Dogs " + DownloadTest.file("music/Cats_Dogs_360p.mp4") + " MP4 360p", events.get(0));
	}

	@Test
	public void cancelAndCloseLeaveTheFolder() {
		Dialog folders = openFolderDialog();
		this.<ListView>view(folders, "yt_otherfolder_list").performItemClick(null, 0, 0);
		view(folders, "yt_cancel_Btn").performClick();
		assertFalse(folders.isShowing());
		view(quality, "yt_Change_default_download_path_layout").performClick();
		folders = ShadowDialog.getLatestDialog();
		// The second round picks the other row, position 1, and closes with the dialog's close
		// view instead of cancel.
		this.<ListView>view(folders, "yt_otherfolder_list").performItemClick(null, 1, 0);
		view(folders, "yt_cancel_dialog").performClick();
		assertFalse(folders.isShowing());
		assertEquals("/downloads/", YtManager.getDownloadPath());
	}
}
