/*
 * Returns the least-shown stored promo of an app other than the host, or null when there is none.
 */
package unnamed;

public final class AdFetcher {

	public AdInfo fetchAd() {
		return new Tracker().selectAd(DatabaseHelper.hostPackage);
	}
}
