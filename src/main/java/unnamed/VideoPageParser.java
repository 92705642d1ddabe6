package unnamed;

import android.app.Activity;
import android.content.Context;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoPageParser {

	public Context context;
	public String title;
	public String jsUrl;
	private final List<StreamFormat> streams = new ArrayList<StreamFormat>();

	public VideoPageParser(Activity activity) {
		context = activity;
	}

	/** The first group of the first match of regex in data; empty when none. */
	public static String extractGroup(String data, String regex) {
		Matcher m = Pattern.compile(regex).matcher(data);
		// regex needs at least one group, or group(1) throws.
		return m.find() ? m.group(1) : "";
	}

	/** Adds the streams of a stream map: comma-separated entries of url-encoded fields joined by & or \u0026. */
	public void parseStreams(String map) {
		streams.addAll(parse(map));
	}

	public String getStatus(String map) {
		// Parses without adding to the streams.
		return parse(map).isEmpty() ? "fail" : "ok";
	}

	public List<StreamFormat> getStreams() {
		// The live list, which grows with each parseStreams call.
		return streams;
	}

	private List<StreamFormat> parse(String map) {
		List<StreamFormat> found = new ArrayList<StreamFormat>();
		for (String entry : map.split(",")) {
			StreamFormat format = new StreamFormat();
			try {
				for (String field : entry.split("&|\\\\u0026")) {
					// The limit of 2 keeps any = inside the value.
					String[] pair = field.split("=", 2);
					if (pair.length < 2)
						continue;
					if (pair[0].equals("itag"))
						format.itag = Integer.parseInt(pair[1]);
					else if (pair[0].equals("url"))
						format.url = URLDecoder.decode(pair[1], "UTF-8");
				}
			} catch (Exception e) {
				continue; // a bad itag or escape: the entry is skipped
			}
			// An entry without a url is dropped. One without an itag keeps 0 and is labelled
			// "VIDEO itag0".
			if (format.url == null)
				continue;
			// title must be set before parsing, because it is copied into each stream.
			format.title = title;
			format.formatLabel = FormatNameResolver.getName(format.itag, context);
			format.shortName = FormatNameResolver.getShortName(format.itag);
			found.add(format);
		}
		return found;
	}
}
