/*
 * Keeps the page address and the request headers a connector sends, and gives subclasses a way to
 * turn a URL into ASCII-only form before it is opened.
 */
package md.dev.connector;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConnector implements Connector {

    protected final String REQUIRED_PAGE;
    protected final Map<String, String> HEADERS = new HashMap<>();

    public AbstractConnector(String requiredPage) {
        REQUIRED_PAGE = requiredPage;
    }

    @Override
    public void addHeader(String name, String value) {
        // A repeated name replaces the earlier value, so only the last value per name is kept.
        HEADERS.put(name, value);
    }

    /**
     * Percent-encodes what a URI may not hold (spaces, non-ASCII), keeping scheme, host, port, path and query.
     */
    protected String encodeURL(String url) throws MalformedURLException, URISyntaxException {
        URL parsed = new URL(url);
        // A URL without a port reports -1, which is passed through and means no port in the URI.
        return new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                parsed.getPath(), parsed.getQuery(), parsed.getRef()).toASCIIString();
    }
}
