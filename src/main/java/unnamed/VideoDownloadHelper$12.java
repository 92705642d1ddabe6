package unnamed;

import android.app.Activity;

import java.util.List;

/** A tap on the custom dialog's thumbnail: plays the preview stream. */
final class VideoDownloadHelper$12 extends VideoDownloadHelper$7 {

	VideoDownloadHelper$12(VideoDownloadHelper helper, Activity activity, List<StreamFormat> formats) {
		super(helper, activity, formats);
	}
}
