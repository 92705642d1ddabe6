/*
 * Full-screen landscape activity that streams a remote video or plays a local file, with a loading
 * indicator and a top ad overlay whose close button appears after a delay. onCreate builds the
 * view tree in code, picks the source from intent extras and calls playMedia, which wires the
 * VideoView listeners. A Handler started by the constructor reveals the close button about three
 * seconds later and shakes the overlay. The lifecycle methods resume, pause and stop the same
 * videoView field.
 */
package yt.sdk.jar.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ironsource.mobilcore.MobileCore;

import unnamed.AdSdkHelper;
import unnamed.AdManager;
import unnamed.Logger;

public class PlayerActivity extends Activity implements View.OnClickListener {

	private LinearLayout loadingLayout;
	private TextView statusText;
	private VideoView videoView;
	private MediaController mediaController;
	private RelativeLayout overlayLayout;
	private ImageButton closeButton;

	/**
	 * Used only when the activity gets no extras at all, because any extras bundle overwrites this
	 * field.
	 */
	private String videoUrl = "rtsp://203.0.113.10:554/playlists/demo_hvga.hpl.3gp";
	private String filePath;

	private Animation shakeAnimation;

	public PlayerActivity() {
		// The Handler is built during construction, on the thread creating the activity, so the
		// message fires three seconds after construction rather than after onCreate.
		new CloseHandler().sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * For shaking ad screenshot
	 */
	final class CloseHandler extends Handler {

		public final void handleMessage(Message msg) {
			// The null checks cover the message arriving before onCreate has created the button
			// and overlay.
			post(new Runnable() {
				@Override
				public final void run() {
					// Make it visible and shake it
					if (closeButton != null) {
						closeButton.setVisibility(View.VISIBLE);

						if (overlayLayout != null
								&& shakeAnimation != null) {
							overlayLayout
									.startAnimation(shakeAnimation);
						}
					}
				}
			});
		}
	}

	private void showErrorDialog(final String a_message) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(PlayerActivity.this);
			alert.setCancelable(true);
			alert.setIcon(null);
			alert.setTitle(null);
			alert.setMessage(a_message);
			alert.setInverseBackgroundForced(true);
			alert.setPositiveButton("Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PlayerActivity.this.finish();
					dialog.dismiss();
				}
			});

			final AlertDialog alertDialog = alert.create();
			alertDialog.show();
		} catch (final Exception e) {
			Logger.log(PlayerActivity.class, "Problem showing error dialog: "
					+ e.toString());
		}
	}

	/**
	 * a_isLocal only decides whether an empty path shows the link error text; playback setup runs
	 * in both cases.
	 */
	private void playMedia(String a_mediaPath, boolean a_isLocal) {
		try {
			if (a_isLocal && (a_mediaPath == null || a_mediaPath.length() == 0)) {
				String linkErrorMessage = getString(AdSdkHelper.getResourceId(
						this, "string", "yt_msg_link_err"));
				try {
					statusText.setText(linkErrorMessage);
					loadingLayout.setVisibility(View.VISIBLE);
				} catch (final Exception e) {
				}
			}

			final Uri mediaUri = Uri.parse(a_mediaPath);

			videoView.setVideoURI(mediaUri);

			// The no-op completion listener leaves the last frame and the activity in place when
			// playback ends.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public final void onCompletion(MediaPlayer mediaPlayer) {
				}
			});

			// start playback and dismiss the progress bar once prepared
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// This runs after playMedia returns, so mediaController is already the instance
				// assigned at the end of this method.
				public final void onPrepared(MediaPlayer mediaPlayer) {
					videoView.start();
					loadingLayout.setVisibility(View.GONE);

					// Show controller for 10 sec
					mediaController.show(10000);
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public final boolean onError(MediaPlayer mediaPlayer, int what,
						int extra) {
					showErrorDialog(getString(AdSdkHelper.getResourceId(
							PlayerActivity.this, "string", "yt_msg_error")));

					// Returning true marks the error as handled, so VideoView shows no built-in
					// error dialog and the completion listener is not called.
					return true;
				}
			});

			mediaController = new MediaController(this);
			mediaController.show(10000);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
		} catch (final Exception e) {
			// Any exception while setting up the source or listeners ends in the same error
			// dialog, whose Back button closes the activity.
			showErrorDialog(getString(AdSdkHelper.getResourceId(this, "string",
					"yt_msg_error")));
		}
	}

	public void onClick(View v) {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		RelativeLayout videoLayout = new RelativeLayout(this);
		setContentView(videoLayout, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		videoView = new VideoView(this);
		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(videoView, videoLayoutParams);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER;

		loadingLayout = new LinearLayout(this);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);

		ProgressBar progressBar = new ProgressBar(this);
		loadingLayout.addView(progressBar, linearLayoutParams);

		statusText = new TextView(this);
		statusText.setText(getString(AdSdkHelper.getResourceId(this, "string",
				"yt_video_conn_msg")));
		statusText.setTextColor(getResources().getColor(
				AdSdkHelper.getResourceId(this, "color",
						"yt_progress_bar_text_color")));
		loadingLayout.addView(statusText, linearLayoutParams);

		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(loadingLayout, relLayoutParams);

		float rawDensity = getResources().getDisplayMetrics().density;

		// Converts density-independent sizes to pixels with rounding; at density 1.5 the width is
		// 360 * 1.5 + 0.5 = 540.5, truncated to 540, and the height is 53 * 1.5 + 0.5 = 80.
		int videoLayoutWidth = (int) (360 * rawDensity + 0.5f);
		int videoLayoutHeight = (int) (53 * rawDensity + 0.5f);

		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
				videoLayoutWidth, videoLayoutHeight);
		overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		overlayLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		overlayLayout = new RelativeLayout(this);
		videoLayout.addView(overlayLayout, overlayLayoutParams);

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				// getString returns null for a missing key, so extras holding only "path" clear
				// the default URL and let the local file play.
				videoUrl = bundle.getString("url");
			} catch (Exception e) {
			}

			try {
				filePath = bundle.getString("path");
			} catch (Exception e) {
			}
		}

		// A URL wins over a path when both are given; if neither is set, nothing plays and the
		// loading text stays up.
		if (videoUrl != null) {
			playMedia(videoUrl, false);
		} else if (filePath != null) {
			playMedia(filePath, true);
		} else {
			Logger.log(PlayerActivity.class, "Both url & path is empty!");
		}

		closeButton = new ImageButton(this);
		closeButton.setImageResource(AdSdkHelper.getResourceId(this,
				"drawable", "yt_ad_close"));
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setVisibility(View.GONE);

		shakeAnimation = AnimationUtils.loadAnimation(this,
				AdSdkHelper.getResourceId(this, "anim", "yt_shake"));
		// Closing hides only the overlay; the video and the activity keep running.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				overlayLayout.setVisibility(View.GONE);
			}
		});

		relLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The button sits at the right edge of the overlay, vertically centred, and stays GONE
		// until the delayed handler shows it.
		overlayLayout.addView(closeButton, relLayoutParams);

		AdManager.getInstance(this).showInterstitial(this);
		MobileCore.showStickee(this);
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			// Setting the field to null after stopping playback makes the onResume and onStop
			// guards skip any later calls.
			videoView.stopPlayback();
			videoView = null;
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (videoView != null) {
			// Restarts playback whenever the activity returns to the foreground, pairing with the
			// pause in onStop.
			videoView.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (videoView != null) {
			videoView.pause();
		}
	}
}
