/*
 * Handles a pick in the list-style format dialog. The tapped position indexes formats directly, so
 * the list must be shown in the same order as formats. It dismisses the helper's alertDialog
 * before starting the download of that format.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** A format picked in the list dialog: closes it and downloads that format. */
final class FormatItemClickListener implements AdapterView.OnItemClickListener {

	private final VideoDownloadHelper helper;
	private final Activity activity;
	private final List<StreamFormat> formats;
	private final VideoInfo videoInfo;

	FormatItemClickListener(VideoDownloadHelper helper, Activity activity, List<StreamFormat> formats, VideoInfo videoInfo) {
		this.helper = helper;
		this.activity = activity;
		this.formats = formats;
		this.videoInfo = videoInfo;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		helper.alertDialog.dismiss();
		VideoDownloadHelper.startDownload(activity, formats.get(position), videoInfo);
	}
}
