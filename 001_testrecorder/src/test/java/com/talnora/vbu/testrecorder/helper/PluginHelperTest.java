package com.talnora.vbu.testrecorder.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.http.HttpHost;
import org.junit.Test;

/**
 * The ping's three outcomes: "up", another body, no server.
 */
public class PluginHelperTest {

    private static PluginHelper helperFor(int port) {
        PluginHelper helper = new PluginHelper(new PluginCommons() {
            @Override
            public HttpHost getHTTPProxyFor(String serverURL) {
                return null;
            }
        });
        helper.serverURL = "http://localhost:" + port;
        return helper;
    }

    private static boolean pingAnswering(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/up", exchange -> {
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        try {
            PluginHelper helper = helperFor(server.getAddress().getPort());
            helper.setServerUnavailable(!body.startsWith("up"));
            helper.pingServer("user");
            return helper.isServerUnavailable();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pingMarksTheServerAvailableOnlyWhenItAnswersUp() throws IOException {
        RecordingLogger logger = RecordingLogger.install();
        assertFalse(pingAnswering("up and running"));
        assertTrue(pingAnswering("maintenance"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PluginHelper helper = helperFor(closedPort);
        helper.pingServer("user");
        assertTrue(helper.isServerUnavailable());
        assertEquals("0: Server ready!", logger.messages.get(0));
        assertEquals("0: Server not ready!", logger.messages.get(1));
        assertTrue(logger.messages.get(2).startsWith("error: The server is not available"));
    }
}
