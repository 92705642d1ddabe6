package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;

import stubs.StandInDevice;
import yt.sdk.access.YTSDK.DownloadFormat;

public class DownloadTest extends SdkTestCase {

	static final String STREAM = "http://www.youtube.com/videoplayback?v=abc123&itag=";

	/**
	 * Expected absolute path of a download under the downloads folder on external storage; an
	 * empty name gives the folder itself, as FolderTest uses.
	 */
	static String file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "downloads/" + name).getAbsolutePath();
	}

	/** The url and destination of the last download handed to DownloadManager. */
	static String lastRequest() {
		// Request ids in the shadow count from zero, so the newest is at the count minus one; with
		// no request this lookup fails.
		ShadowDownloadManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(manager.getRequest(manager.getRequestCount() - 1));
		return request.getUri() + " " + request.getDestination().getPath();
	}

	@Test
	public void popupListsTheFormatsAndDownloadsThePickedOne() throws Exception {
		start().startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup list = view(dialog, "yt_list");
		String[] labels = new String[list.getChildCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) list.getChildAt(i)).getText().toString();
		assertEquals(Arrays.asList("3GP 144p", "MP4 360p", "WEBM 360p", "MP4 720p", "MP3 audio"), Arrays.asList(labels));
		// Row 1 is "MP4 360p": the escaped title "Cats &amp; Dogs" comes out as "Cats & Dogs" in
		// the event and as Cats_Dogs in the file name, and the request fetches the itag 18 stream.
		list.getChildAt(1).performClick();
		String path = file("Cats_Dogs_360p.mp4");
		assertEquals(Arrays.asList("start abc123 Cats & Dogs " + path + " MP4 360p"), events);
		assertEquals(STREAM + "18 " + path, lastRequest());
		StandInDevice.finishDownloads(activity, true);
		assertEquals("complete abc123 " + path + " MP4 360p", events.get(1));
		assertTrue(new File(path).length() > 0);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		idle();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void listDialogInLandscapePlaysThePreviewDownloadsThePickedOneAndReportsAFailure() throws Exception {
		YtManager manager = start();
		// After this call the popup is an AlertDialog whose view holds a ListView first, so the
		// test reaches the rows through its adapter and not through yt_list.
		manager.onConfigChanged(activity, false, false);
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The view with id 9001 starts the player with the itag 18 stream, the one the MP4 360p
		// row downloads.
		layout.findViewById(9001).performClick();
		assertEquals(STREAM + "18", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		ListView list = (ListView) layout.getChildAt(0);
		assertEquals(5, list.getAdapter().getCount());
		// Position 3 is "MP4 720p"; a failed finish gives a failed event at index 1 with that
		// file's path and no name.
		list.performItemClick(null, 3, 0);
		StandInDevice.finishDownloads(activity, false);
		assertEquals("failed abc123 " + file("Cats_Dogs_720p.mp4"), events.get(1));
	}

	@Test
	public void mp4AndMp3DownloadWithoutDialog() throws Exception {
		YtManager manager = start();
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadmp4);
		idle();
		// Without a dialog, MP4 takes the itag 22 stream into a 720p file, while MP3 takes the
		// itag 18 stream into an audio file labelled "MP3 audio".
		assertEquals(STREAM + "22 " + file("Cats_Dogs_720p.mp4"), lastRequest());
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadmp3);
		idle();
		assertEquals(STREAM + "18 " + file("Cats_Dogs_audio.mp3"), lastRequest());
		assertEquals("start abc123 Cats & Dogs " + file("Cats_Dogs_audio.mp3") + " MP3 audio", events.get(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mp4OrMp3WithoutSuchAStreamShowsTheFailure() {
		sites.addVideo("webm1", "Only WebM", 43);
		YtManager manager = start();
		for (DownloadFormat format : new DownloadFormat[] { DownloadFormat.downloadmp4, DownloadFormat.downloadmp3 }) {
			manager.startDownloadWithFormat(activity, "webm1", format);
			idle();
			assertAlert("Download failed", "This video cannot be downloaded.");
		}
		assertTrue(events.isEmpty());
	}

	@Test
	public void cancelAndCloseDismissTheQualityDialogs() {
		YtManager manager = start();
		for (String button : new String[] { "yt_cancel", "yt_cancel_dialog" }) {
			manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			view(dialog, button).performClick();
			assertFalse(dialog.isShowing());
		}
		manager.onConfigChanged(activity, false, false);
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(alert.isShowing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void unknownOrNullIdOrNoNetworkShowAlerts() {
		YtManager manager = start();
		manager.startDownloadWithFormat(activity, "unknown", DownloadFormat.downloadpopup);
		idle();
		assertAlert("Download failed", "This video cannot be downloaded.");
		manager.startDownloadWithFormat(activity, null, DownloadFormat.downloadpopup);
		idle();
		assertAlert("No video ID given", "No video ID given");
		noNetwork();
		manager.startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		assertAlert("No connection", "Check your network connection and try again.");
	}

	@Test
	public void parserReadsBothSeparatorsAndSkipsEntriesWithoutUrl() {
		VideoPageParser parser = new VideoPageParser(activity);
		parser.parseStreams("itag=18&url=http%3A%2F%2Fa%2F1,itag=22\\u0026type=video%2Fmp4,itag=17\\u0026url=http%3A%2F%2Fa%2F2");
		assertEquals(2, parser.getStreams().size());
		assertEquals("http://a/1 18", parser.getStreams().get(0).url + " " + parser.getStreams().get(0).itag);
		assertEquals("http://a/2 17", parser.getStreams().get(1).url + " " + parser.getStreams().get(1).itag);
	}
}
