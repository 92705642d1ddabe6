package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.List;

public final class VideoInfo {

	public String videoId;
	public String title;
	public List<StreamFormat> formats;
	public String format;
	public String url;
	public String quality;
	public String fileName;

	/** Sets fileName to the file for this title and quality in the download folder. */
	public void prepareFile(String title, String quality) {
		File dir = new File(Environment.getExternalStorageDirectory(), YtManager.getDownloadPath());
		dir.mkdirs();
		// Each run of other characters becomes one underscore: "My Video: Part 1" with "360p.mp4"
		// gives My_Video_Part_1_360p.mp4.
		fileName = new File(dir, title.replaceAll("[^\\w.-]+", "_") + "_" + quality).getAbsolutePath();
	}
}
