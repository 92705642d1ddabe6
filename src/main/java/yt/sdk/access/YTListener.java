/*
 * Callbacks a host app registers to hear when SDK downloads start, fail or complete.
 */
package yt.sdk.access;

public interface YTListener {

	void downloadStart(String id, String name, String path, String formatType);

	void downloadFailed(String id, String name, String path);

	void downloadComplete(String id, String path, String formatType);
}
