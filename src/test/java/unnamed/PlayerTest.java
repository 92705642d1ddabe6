/*
 * Checks the player activity that a thumbnail tap opens. It loads the passed stream url, shows a
 * loading strip until playback is prepared, then asks the ad SDK for an interstitial and a
 * stickee. Its overlay reveals a close button after a delay. A playback error leads to a dialog
 * whose button ends the activity, and an empty local path shows a message in place of the video.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;

import yt.sdk.access.YTSDK.DownloadFormat;
import yt.sdk.jar.player.PlayerActivity;

public class PlayerTest extends SdkTestCase {

	/** The player's layout: the video, the loading strip and the overlay strip with the close button. */
	static ViewGroup play(Intent intent) {
		// setup() takes the activity through create, start and resume, so the layout is built
		// before it is read.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The first child of the content frame is the player's root layout: the video at 0, the
		// loading strip at 1 and the overlay at 2.
		return (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String loadingText(ViewGroup layout) {
		// The text sits second in the loading strip; the same view shows the connecting message
		// and the link error.
		return ((TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(1)).getText().toString();
	}

	@Test
	public void thumbnailTapPlaysThePreviewStream() {
		start().startDownloadWithFormat(activity, "abc123", DownloadFormat.downloadpopup);
		idle();
		ImageView preview = view(ShadowDialog.getLatestDialog(), "yt_preview_Iv");
		assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		preview.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadTest.STREAM + "18", intent.getStringExtra("url"));

		ViewGroup layout = play(intent);
		ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(0));
		View loading = layout.getChildAt(1);
		assertEquals(DownloadTest.STREAM + "18", video.getVideoURIString());
		assertEquals("Connecting to the video…", loadingText(layout));
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The test fires the prepared listener itself with a null player; playback must start and
		// the strip must hide from this callback alone.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(MobileCore.requests.containsAll(Arrays.asList("interstitial", "stickee")));

		ViewGroup overlay = (ViewGroup) layout.getChildAt(2);
		View close = overlay.getChildAt(0);
		assertEquals(View.GONE, close.getVisibility());
		// The close button stays hidden until three seconds of looper time pass; idleFor advances
		// the clock so the delayed task can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void playbackErrorShowsDialogWhoseBackClosesThePlayer() {
		Intent intent = new Intent(activity, PlayerActivity.class).putExtra("url", DownloadTest.STREAM + "18");
		ViewGroup layout = play(intent);
		PlayerActivity player = (PlayerActivity) layout.getContext();
		// Only the error listener is fired, with no player; the dialog must come from this
		// callback.
		shadowOf((VideoView) layout.getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This video cannot be played.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void emptyLocalPathShowsLinkError() {
		ViewGroup layout = play(new Intent(activity, PlayerActivity.class).putExtra("path", ""));
		assertEquals("The video link is empty.", loadingText(layout));
	}
}
