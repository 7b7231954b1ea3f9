/*
 * Sends an HTTP POST to the inherited page address, with headers from the inherited HEADERS map
 * and one string body set through addPostParam. The body is "{}" until addPostParam is called, and
 * query parameters are rejected. The status code and the UTF-8 decoded body come back in a
 * Response.
 */
package md.dev.connector;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import md.dev.response.Response;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class PostConnector extends AbstractConnector {

    private String requestBody = "{}";

    public PostConnector(String requiredPage) {
        super(requiredPage);
    }

    @Override
    public Response send() throws IOException {
        HttpPost httpPost;
        try {
            httpPost = new HttpPost(encodeURL(REQUIRED_PAGE));
            // Headers are copied onto a new request on every send, so a header added after one
            // send only affects later calls.
            HEADERS.keySet().forEach(header -> httpPost.addHeader(header, HEADERS.get(header)));
        } catch (URISyntaxException e) {
            throw new IOException("Malformed URI for" + REQUIRED_PAGE);
        }
        // The entity is the body string in UTF-8; it is sent as text/plain unless callers set
        // Content-Type through addHeader.
        httpPost.setEntity(new StringEntity(requestBody, StandardCharsets.UTF_8));
        // Try-with-resources closes the client and the response after the body is read into a
        // String.
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             CloseableHttpResponse response = httpclient.execute(httpPost)) {
            return new Response(response.getStatusLine().getStatusCode(),
                    response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
        }
    }

    @Override
    public void addGetParam(String key, String value) {
        // This connector sends no query parameters, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addPostParam(String body) {
        // Each call replaces the previous body, so only the last one is sent.
        requestBody = body;
    }
}
