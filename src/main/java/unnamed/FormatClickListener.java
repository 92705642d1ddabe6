/*
 * Handles a tap on one format row of the custom quality dialog. It closes the dialog shared
 * through the helper, then starts the download of the format at its fixed index for this video.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

/** A format picked in the custom dialog: closes it and downloads that format. */
final class FormatClickListener implements View.OnClickListener {

	private final VideoDownloadHelper helper;
	private final Activity activity;
	private final List<StreamFormat> formats;
	/**
	 * Fixed at construction, with one listener per row; it must be a valid index into formats.
	 */
	private final int index;
	private final VideoInfo videoInfo;

	FormatClickListener(VideoDownloadHelper helper, Activity activity, List<StreamFormat> formats, int index,
			VideoInfo videoInfo) {
		this.helper = helper;
		this.activity = activity;
		this.formats = formats;
		this.index = index;
		this.videoInfo = videoInfo;
	}

	@Override
	public void onClick(View v) {
		helper.qualityDialog.dismiss();
		VideoDownloadHelper.startDownload(activity, formats.get(index), videoInfo);
	}
}
