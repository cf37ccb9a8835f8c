/*
 * Stand-in for the recorder server, which is not part of this repository: it answers the plug-in's
 * ping and uploads on this machine, and keeps what it received so that a run can be read back.
 */
package com.talnora.vbu.testrecorder.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * GET /up answers "up"; POST /upload/&lt;userId&gt; takes the user's JSON and answers 201 with the ids of
 * the executions it holds, ';'-separated. Each upload is printed and, when a folder is given, written
 * there as upload-&lt;n&gt;.json.
 */
public class RecorderServer {

    private final File folder;

    private int uploads = 0;

    private RecorderServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts the server on localhost.
     * @param args the port (18080 when left out) and the folder to write uploads to (none when left out)
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        RecorderServer recorder = new RecorderServer(args.length > 1 ? new File(args[1]) : null);
        if (recorder.folder != null) {
            recorder.folder.mkdirs();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/up", exchange -> answer(exchange, 200, "up"));
        server.createContext("/upload/", recorder::upload);
        server.start();
        System.out.println("Recorder server stand-in listening on http://localhost:" + port);
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        String userId = exchange.getRequestURI().getPath().substring("/upload/".length());
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> ids = new ArrayList<>();
        try {
            JsonObject user = JsonParser.parseString(json).getAsJsonObject();
            for (JsonElement project : user.getAsJsonArray("eclipseProjects")) {
                for (JsonElement execution : project.getAsJsonObject().getAsJsonArray("executions")) {
                    if (execution.getAsJsonObject().has("id")) {
                        ids.add(execution.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "Not a user: " + e.getMessage());
            return;
        }
        uploads++;
        System.out.println("Upload " + uploads + " from " + userId + ", executions " + ids + ": " + json);
        if (folder != null) {
            Files.write(new File(folder, "upload-" + uploads + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        answer(exchange, 201, String.join(";", ids));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
