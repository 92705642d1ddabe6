/*
 * Lets the user browse directories. The adapter holds the sorted subfolder names of current;
 * select moves down into one of them, goUp moves to the parent, and getSelectedPath gives the
 * folder now shown.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/** The folders under a path, for choosing the download folder. */
public final class FolderAdapter extends ArrayAdapter<String> {

	private final Typeface typeface;
	private File current;

	public FolderAdapter(Activity activity, int itemLayoutId, String path, Typeface typeface) {
		super(activity, itemLayoutId);
		this.typeface = typeface;
		show(new File(path));
	}

	private void show(File dir) {
		current = dir;
		clear();
		// listFiles gives null for a missing or unreadable folder; the list then stays empty,
		// while current has still moved there.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Files sort by path, so names appear in alphabetical order.
		Arrays.sort(files);
		for (File file : files)
			if (file.isDirectory())
				add(file.getName());
	}

	public void select(int position) {
		show(new File(current, getItem(position)));
	}

	public String getSelectedPath() {
		return current.getAbsolutePath();
	}

	public void goUp() {
		// At the root there is no parent, so goUp does nothing.
		if (current.getParentFile() != null)
			show(current.getParentFile());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while the item layout's root is a TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTypeface(typeface);
		return view;
	}
}
