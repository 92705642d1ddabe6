package unnamed;

import android.content.Context;

public final class FormatNameResolver {

	/**
	 * Parallel to LABELS: same length, same order. Each label needs exactly one space, or
	 * getShortName fails.
	 */
	private static final int[] ITAGS = { 5, 17, 18, 22, 34, 35, 36, 37, 38, 43, 44, 45, 46, 500 };
	private static final String[] LABELS = { "FLV 240p", "3GP 144p", "MP4 360p", "MP4 720p", "FLV 360p",
			"FLV 480p", "3GP 240p", "MP4 1080p", "MP4 3072p", "WEBM 360p", "WEBM 480p", "WEBM 720p", "WEBM 1080p",
			"MP3 audio" };

	/** The label a user picks: the container in capitals, then the quality. */
	public static String getName(int itag, Context context) {
		for (int i = 0; i < ITAGS.length; i++)
			if (ITAGS[i] == itag)
				return LABELS[i];
		return "VIDEO itag" + itag;
	}

	/** The short name for the file: the quality, then the container as extension. */
	public static String getShortName(int itag) {
		// Itag 22 gives "720p.mp4"; an unknown 99 gives "itag99.video".
		String[] label = getName(itag, null).split(" ");
		return label[1] + "." + label[0].toLowerCase();
	}
}
