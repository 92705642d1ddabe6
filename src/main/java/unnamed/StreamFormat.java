package unnamed;

public final class StreamFormat {

	/**
	 * 0 when the stream map entry had no itag.
	 */
	public int itag;
	public String url;
	public String title;
	/** What the user picks, such as "MP4 360p". */
	public String formatLabel;
	/** What goes into the file name, such as "360p.mp4". */
	public String shortName;
}
