/*
 * Serves the tests' feed and image over HTTP on a fixed local port. The feed path returns the feed
 * text, and every other path returns the image bytes. The status applies to both. The fields are
 * volatile because tests set them while the server's threads read them.
 */
package wolf.wallpaper.queruhd;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The feed's web server for the tests, on the address that R.string.Rss79100_feed_url names. */
final class FeedServer implements AutoCloseable {
    /**
     * Must match the feed address the screen reads from resources, or the screen would load from
     * somewhere else.
     */
    static final String URL = "http://127.0.0.1:8631/rss.xml";

    private final HttpServer server;
    volatile int status = 200;
    volatile String feed = "";
    volatile byte[] image = new byte[0];

    FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8631), 0);
        server.createContext("/", exchange -> {
            boolean isFeed = exchange.getRequestURI().getPath().equals("/rss.xml");
            byte[] body = isFeed ? feed.getBytes(StandardCharsets.UTF_8) : image;
            // An empty body is sent with length -1, which HttpServer takes as no response body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** An RSS 2.0 feed whose items have these titles, links /1 … /n and the given extra tags. */
    static String rss(String... itemTitlesAndTags) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < itemTitlesAndTags.length; i++) {
            // The text before the first bar is the title, and everything after it is pasted raw
            // into the item. For example, "Second|<pubDate>…</pubDate>" gives title Second, link
            // number 2, then the pubDate element.
            items.append("<item><title>").append(itemTitlesAndTags[i].split("\\|")[0]).append("</title>")
                    .append("<link>http://127.0.0.1:8631/").append(i + 1).append("</link>")
                    .append(itemTitlesAndTags[i].contains("|") ? itemTitlesAndTags[i].split("\\|", 2)[1] : "")
                    .append("</item>");
        }
        // Declares the content and media prefixes, so items using content:encoded or
        // media:thumbnail parse as well-formed XML.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Test</title>" + items + "</channel></rss>";
    }

    @Override
    public void close() {
        // Stops at once without waiting for open exchanges, so the next test's server can bind the
        // same port.
        server.stop(0);
    }
}
