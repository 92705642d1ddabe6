/*
 * Plays a preview when a thumbnail is tapped. It asks the helper for the preview format among
 * formats, starting at index 0, and starts PlayerActivity with that stream's url as the "url"
 * extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import yt.sdk.jar.player.PlayerActivity;

/** A tap on a thumbnail: plays the preview stream. */
final class PreviewClickListener implements View.OnClickListener {

	private final VideoDownloadHelper helper;
	private final Activity activity;
	private final List<StreamFormat> formats;

	PreviewClickListener(VideoDownloadHelper helper, Activity activity, List<StreamFormat> formats) {
		this.helper = helper;
		this.activity = activity;
		this.formats = formats;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PlayerActivity.class);
		intent.putExtra("url", helper.findPreviewFormat(0, formats).url);
		activity.startActivity(intent);
	}
}
