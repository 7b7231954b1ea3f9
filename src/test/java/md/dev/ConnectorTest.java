/*
 * Runs GetConnector and PostConnector against a JDK HTTP server on loopback, checking what reaches
 * the server and what the returned Response reports. Each test sets status and answer, then sends;
 * the handler records method, raw target, headers and body into fields that the test asserts on
 * afterwards. startServer runs before every test and stopServer after it, so each test gets a
 * fresh server and page URL.
 */
package md.dev;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import md.dev.connector.Connector;
import md.dev.connector.GetConnector;
import md.dev.connector.PostConnector;
import md.dev.response.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

public class ConnectorTest {

    private HttpServer server;
    private String page;
    private int status = 200;
    private String answer = "ok";
    private String method;
    private String target;
    private Headers headers;
    private String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, so /page and any other path reach this handler.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            // Raw path and raw query keep percent escapes such as %20 visible to the assertions
            // instead of decoding them.
            target = exchange.getRequestURI().getRawPath();
            if (exchange.getRequestURI().getRawQuery() != null) {
                target += "?" + exchange.getRequestURI().getRawQuery();
            }
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the whole body byte by byte until -1, which yields an empty body for a GET.
            for (int b; (b = in.read()) != -1; ) {
                received.write(b);
            }
            body = new String(received.toByteArray(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is counted in bytes, not characters: "café ✓" is 6 characters but 9 UTF-8
            // bytes, because é takes 2 and ✓ takes 3.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The port is read back after start, since the system chose it.
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsParamsAndHeadersAndReadsAnswer() throws Exception {
        answer = "café ✓";
        Connector connector = new GetConnector(page);
        connector.addGetParam("a", "1");
        connector.addGetParam("b", "2");
        connector.addHeader("X-One", "first");
        connector.addHeader("X-Two", "second");
        Response response = connector.send();
        assertEquals("GET", method);
        // Both orders are accepted, so the test does not depend on the order in which the
        // connector joins parameters.
        assertTrue(target, target.equals("/page?a=1&b=2") || target.equals("/page?b=2&a=1"));
        assertEquals("first", headers.getFirst("X-One"));
        assertEquals("second", headers.getFirst("X-Two"));
        assertEquals(200, response.getCode());
        assertEquals("café ✓", response.getResponse());
        assertTrue(response.isOk());
    }

    @Test
    public void getSendsBarePageAndEncodesSpaces() throws Exception {
        status = 204;
        answer = "";
        // An empty reply must come back as an empty string, and a page with no parameters must be
        // sent without a trailing '?'.
        assertEquals("", new GetConnector(page).send().getResponse());
        assertEquals("/page", target);
        Connector connector = new GetConnector(page);
        connector.addGetParam("q", "a b");
        connector.send();
        // The space must arrive percent-encoded as %20, not as '+' or as a raw space.
        assertEquals("/page?q=a%20b", target);
    }

    @Test
    public void postSendsBodyAndHeaderAndReadsNonOkCode() throws Exception {
        status = 201;
        answer = "created";
        Connector connector = new PostConnector(page);
        connector.addPostParam("{\"name\":\"x ✓\"}");
        connector.addHeader("Content-Type", "application/json");
        Response response = connector.send();
        assertEquals("POST", method);
        assertEquals("{\"name\":\"x ✓\"}", body);
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals(201, response.getCode());
        assertEquals("created", response.getResponse());
        // 201 is a success status in HTTP, yet isOk reports false for it.
        assertFalse(response.isOk());
    }

    @Test
    public void postWithoutBodySendsEmptyObject() throws Exception {
        status = 204;
        answer = "";
        Response response = new PostConnector(page).send();
        // With no post parameter, the connector sends an empty JSON object as the body.
        assertEquals("{}", body);
        assertEquals(204, response.getCode());
        assertEquals("", response.getResponse());
    }

    @Test
    public void misuseIsRefused() {
        assertThrows(UnsupportedOperationException.class, () -> new GetConnector(page).addPostParam("{}"));
        assertThrows(UnsupportedOperationException.class, () -> new PostConnector(page).addGetParam("k", "v"));
        // A space in the host makes the URL invalid, and send must report that as an IOException.
        assertThrows(IOException.class, () -> new GetConnector("http://bad host/x").send());
        assertThrows(IOException.class, () -> new PostConnector("http://bad host/x").send());
    }
}
