package unnamed;

import android.view.View;

/** Close in the custom dialog. */
class VideoDownloadHelper$14 implements View.OnClickListener {

	private final VideoDownloadHelper helper;

	VideoDownloadHelper$14(VideoDownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View v) {
		helper.qualityDialog.dismiss();
	}
}
