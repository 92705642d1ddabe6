package unnamed;

/** Cancel in the custom dialog. */
final class VideoDownloadHelper$15 extends VideoDownloadHelper$14 {

	VideoDownloadHelper$15(VideoDownloadHelper helper) {
		super(helper);
	}
}
