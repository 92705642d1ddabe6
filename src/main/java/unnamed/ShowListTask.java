/*
 * Runs on the UI thread to show the items in a dialog list, with no title or buttons; each row
 * shows the item's toString.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.util.List;

/** Shows a list on the UI thread. */
final class ShowListTask implements Runnable {

	private final Activity activity;
	private final List list;

	ShowListTask(Activity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity)
				.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, list), null).show();
	}
}
