package unnamed;

import android.content.DialogInterface;

/** Cancel in the list dialog. */
final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the list dialog without picking any format.
		dialog.dismiss();
	}
}
