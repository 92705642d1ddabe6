package unnamed;

import android.content.DialogInterface;

/** Cancel in the list dialog. */
final class VideoDownloadHelper$8 implements DialogInterface.OnClickListener {

	VideoDownloadHelper$8(VideoDownloadHelper helper) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
