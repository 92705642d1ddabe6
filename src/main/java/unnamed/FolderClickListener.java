package unnamed;

import android.app.Activity;
import android.view.View;

/** The change-folder row of the custom dialog: opens the folder dialog. */
final class FolderClickListener implements View.OnClickListener {

	private final VideoDownloadHelper helper;
	private final Activity activity;

	FolderClickListener(VideoDownloadHelper helper, Activity activity) {
		this.helper = helper;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Unlike the format rows, this does not dismiss the custom dialog first.
		helper.showFolderDialog(activity);
	}
}
