/*
 * Shows a titled alert with only an OK button, from any thread, by posting the dialog's
 * construction to the activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public final class AlertHelper {

	public static void showAlert(final int titleId, final int messageId, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null listener leaves OK with no action of its own beyond closing the dialog.
				new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
