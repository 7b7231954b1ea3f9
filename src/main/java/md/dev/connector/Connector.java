/*
 * Contract for a request that gathers headers and parameters, then is sent, returning a Response.
 */
package md.dev.connector;

import java.io.IOException;

import md.dev.response.Response;

public interface Connector {
    Response send() throws IOException, InterruptedException;
    void addHeader(String name, String value);
    void addGetParam(String key, String value);
    void addPostParam(String body);
}
