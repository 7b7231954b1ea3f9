/*
 * Sends an HTTP GET to the inherited page address, with query parameters gathered through
 * addGetParam and headers taken from the inherited HEADERS map. Callers add parameters and headers
 * first, then call send, which builds the URL, passes it through encodeURL, runs the request and
 * wraps the status code and body in a Response.
 */
package md.dev.connector;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import md.dev.response.Response;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class GetConnector extends AbstractConnector {

    private final Map<String, String> GET_PARAMS = new HashMap<>();

    public GetConnector(String requiredPage) {
        super(requiredPage);
    }

    @Override
    public void addGetParam(String key, String value) {
        // A repeated key overwrites its earlier value, so each key appears once in the query.
        GET_PARAMS.put(key, value);
    }

    @Override
    public void addPostParam(String body) {
        // A GET carries no body, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Response send() throws IOException {
        StringBuilder finalURLBuilder = new StringBuilder(REQUIRED_PAGE);
        // Iteration follows HashMap order, so the order of parameters in the URL is not fixed.
        for (String param : GET_PARAMS.keySet()) {
            finalURLBuilder.append(param);
            finalURLBuilder.append("=");
            finalURLBuilder.append(GET_PARAMS.get(param));
            finalURLBuilder.append("&");
        }
        if (!GET_PARAMS.isEmpty()) {
            finalURLBuilder.insert(REQUIRED_PAGE.length(), "?");
            finalURLBuilder.deleteCharAt(finalURLBuilder.length() - 1);
        }

        HttpGet request;

        try {
            request = new HttpGet(encodeURL(finalURLBuilder.toString()));
        } catch (URISyntaxException e) {
            throw new IOException("Malformed URI for" + finalURLBuilder);
        }
        HEADERS.keySet().forEach(header -> request.addHeader(header, HEADERS.get(header)));
        // A new client per call; it and the response are closed once the body is read.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // The body is decoded as UTF-8 whatever the response declares; no body reads as "".
            return new Response(response.getStatusLine().getStatusCode(),
                    response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
        }
    }
}
