package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HttpFetcher {

	public HttpFetcher(Context context) {
	}

	/** The text of the page at url; "e" when it could not be had. */
	public String fetch(String url) {
		try {
			InputStream in = AdSdkHelper.open(url);
			// Non-200 answer. A page whose text is exactly "e" cannot be told apart from a
			// failure.
			if (in == null)
				return "e";
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			AdSdkHelper.copy(in, page);
			return page.toString("UTF-8");
		} catch (IOException e) {
			Logger.log(HttpFetcher.class, "fetch failed: " + e);
			return "e";
		}
	}
}
