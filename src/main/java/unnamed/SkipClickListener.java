/*
 * Closes the dialog it was given and does nothing else.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class SkipClickListener implements View.OnClickListener {

	private final Dialog dialog;

	SkipClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
