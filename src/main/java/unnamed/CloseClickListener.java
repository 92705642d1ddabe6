package unnamed;

import android.view.View;

/** Close or Cancel in the custom dialog. */
final class CloseClickListener implements View.OnClickListener {

	private final VideoDownloadHelper helper;

	CloseClickListener(VideoDownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View v) {
		// Reads the dialog at click time, so it must be set before the click.
		helper.qualityDialog.dismiss();
	}
}
