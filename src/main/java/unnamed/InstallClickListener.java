/*
 * Handles the install button of the promo dialog: it closes the dialog and opens the promo's url
 * with ACTION_VIEW, which the tests expect to be the .apk link.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class InstallClickListener implements View.OnClickListener {

	private final Dialog dialog;
	private final AdInfo adInfo;
	private final Activity activity;

	InstallClickListener(Dialog dialog, AdInfo adInfo, Activity activity, Tracker tracker) {
		this.dialog = dialog;
		this.adInfo = adInfo;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.url)));
	}
}
