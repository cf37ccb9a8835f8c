/*
 * Checks PluginHelper.pingServer against local servers on free ports. pingAnswering serves a fixed
 * body with the JDK's HttpServer and returns the helper's unavailable flag after one ping. A port
 * whose ServerSocket is already closed stands for a missing server. A socket server that answers
 * by hand watches whether the client hangs up once it has the reply.
 */
package com.talnora.vbu.testrecorder.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.apache.http.HttpHost;
import org.junit.Test;

/**
 * The ping's three outcomes: "up", another body, no server.
 */
public class PluginHelperTest {

    /**
     * Builds a helper whose proxy lookup answers null for any server URL, aimed at the bare local
     * base URL; the HttpServer of pingAnswering answers only under /up.
     */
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
        // Port 0 lets the system pick a free port, which is read back when the helper is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/up", exchange -> {
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        try {
            PluginHelper helper = helperFor(server.getAddress().getPort());
            // Starts from the state the body should lead to: not unavailable for a body starting
            // with "up", unavailable otherwise.
            helper.setServerUnavailable(!body.startsWith("up"));
            helper.pingServer("user");
            return helper.isServerUnavailable();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pingMarksTheServerAvailableOnlyWhenItAnswersUp() throws IOException {
        // Installed before the first ping, so the messages of all three pings are kept in call
        // order.
        RecordingLogger logger = RecordingLogger.install();
        assertFalse(pingAnswering("up and running"));
        assertTrue(pingAnswering("maintenance"));

        int closedPort;
        // Closing the socket at the end of the block frees the port, so the ping finds nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PluginHelper helper = helperFor(closedPort);
        helper.pingServer("user");
        assertTrue(helper.isServerUnavailable());
        assertEquals("0: Server ready!", logger.messages.get(0));
        assertEquals("0: Server not ready!", logger.messages.get(1));
        // RecordingLogger appends the cause's class name after the message, so only the start is
        // compared.
        assertTrue(logger.messages.get(2).startsWith("error: The server is not available"));
    }

    @Test
    public void pingClosesItsConnection() throws Exception {
        RecordingLogger.install();
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<Integer> afterTheAnswer = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines up to the blank one that ends the request head before
                    // answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nup".getBytes());
                    // A read timeout is an IOException, so a client that keeps the connection open
                    // ends in the catch.
                    socket.setSoTimeout(5000);
                    return request.read();
                } catch (IOException e) {
                    return -2;
                }
            });
            helperFor(server.getLocalPort()).pingServer("user");
            // -1: the client closed the connection; -2: it still held it open after five seconds.
            assertEquals(-1, (int) afterTheAnswer.get());
        }
    }
}
