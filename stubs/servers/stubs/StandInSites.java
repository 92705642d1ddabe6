/*
 * Stand-in for the servers the SDK names, which can't be had here: the video site (watch pages and streams on
 * www.youtube.com, thumbnails on i.ytimg.com) and the maker's config host (config.example), which decides whether
 * the SDK may run and here always refuses it, with the promos that the run adds, their images and their files.
 * One HTTP server on loopback; the JVM reaches it as its HTTP proxy, so the code's URLs stay as written.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInSites implements HttpHandler {

	private final HttpServer server;
	private final Map<String, String> titles = new HashMap<String, String>();
	private final Map<String, int[]> itags = new HashMap<String, int[]>();
	private final JSONArray promos = new JSONArray();
	/** Whether the config host answers; where it does not, the SDK keeps its own default. */
	public volatile boolean answerConfig;
	/** Whether the promos' APK files are served. */
	public volatile boolean serveApks = true;

	private StandInSites() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		// Only http URLs use these properties. The SDK's hosts are reached over plain http.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static StandInSites start() throws IOException {
		return new StandInSites();
	}

	public void stop() {
		server.stop(0);
	}

	/** A video with a stream for each itag. */
	public synchronized void addVideo(String id, String title, int... streams) {
		titles.put(id, title);
		itags.put(id, streams);
	}

	/** A promo in the config, with its image, icon and APK file on the config host. */
	public synchronized void addPromo(String packageName, String title, String description, String openInBrowser)
			throws JSONException {
		int id = promos.length() + 1;
		String base = "http://config.example/promo/" + id;
		promos.put(new JSONObject().put("id", id).put("packageName", packageName).put("title", title)
				.put("appName", title).put("description", description).put("url", base + ".apk")
				.put("image", base + ".png").put("iconUrl", base + "-icon.png").put("trackId", "track" + id)
				.put("openInBrowser", openInBrowser));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		// Through a proxy the request line carries the absolute URL, so the host is taken from it;
		// the Host header is a fallback.
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		byte[] body = null;
		try {
			synchronized (this) {
				if ("www.youtube.com".equals(host) && path.equals("/watch"))
					body = watchPage(query.replaceAll("(^|.*&)v=([^&]*).*", "$2")).getBytes("UTF-8");
				else if ("www.youtube.com".equals(host) && path.equals("/videoplayback"))
					body = ("stream " + query + "\n").repeat(2000).getBytes("UTF-8");
				else if ("i.ytimg.com".equals(host))
					body = image(Color.BLUE);
				else if ("config.example".equals(host) && path.endsWith(".cfg") && answerConfig)
					body = configZip();
				else if ("config.example".equals(host) && path.endsWith(".png"))
					body = image(Color.ORANGE);
				else if ("config.example".equals(host) && path.endsWith(".apk") && serveApks)
					body = ("apk " + path + "\n").repeat(5000).getBytes("UTF-8");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// Length -1 sends a 404 with no body.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String watchPage(String id) throws IOException {
		String title = titles.containsKey(id) ? titles.get(id) + " - YouTube" : "YouTube";
		StringBuilder map = new StringBuilder();
		for (int itag : itags.containsKey(id) ? itags.get(id) : new int[0]) {
			String url = "http://www.youtube.com/videoplayback?v=" + id + "&itag=" + itag;
			String type = itag == 18 || itag == 22 || itag == 37 ? "video/mp4" : itag == 43 ? "video/webm" : "video/3gpp";
			map.append(map.length() == 0 ? "" : ",").append("itag=").append(itag).append("\\u0026url=")
					.append(URLEncoder.encode(url, "UTF-8")).append("\\u0026type=").append(URLEncoder.encode(type, "UTF-8"));
		}
		return "<html><head><title>" + title + "</title></head><body><script>var ytplayer = {\"args\": "
				+ "{\"url_encoded_fmt_stream_map\": \"" + map + "\"}};</script></body></html>";
	}

	private byte[] configZip() throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("config.json"));
		zip.write(new JSONObject().put("enabled", "N").put("ads", promos).toString().getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] image(Color color) throws IOException {
		BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 32, 18);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
