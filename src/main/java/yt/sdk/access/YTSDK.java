/*
 * Holds the download modes a host app passes when it starts a download.
 */
package yt.sdk.access;

public final class YTSDK {

	public enum DownloadFormat {
		downloadpopup, downloadmp4, downloadmp3
	}
}
