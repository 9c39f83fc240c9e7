package com.drarenia.library.kkcamera.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Stand-in for the upload server behind the uploadUrl and createPanoUrl that the host passes to
 * createPano, a server that can't be had here. On a free loopback port: POST upload takes a
 * multipart photo (part "file", name in part "Imgname"), stores it and answers
 * {"code":1,"msg":..,"data":{"pk":..,"imgUrl":..}}, where imgUrl serves the file back (GET
 * files/<pk>.jpg); POST createPano stores the project JSON (its "imgs" must name stored photos) and
 * answers {"code":1,"msg":..}. A request it can't take gets {"code":0,"msg":<why>}. Its threads are
 * daemons: it stops with the JVM.
 */
public class UploadServerStandIn {
    /** Where the photos are stored, as <pk>.jpg. */
    public final File dir;
    /** Scene names of the stored photos, by pk - 1. */
    public final List<String> imgnames = Collections.synchronizedList(new ArrayList<>());
    /** The project JSONs received, in order. */
    public final List<JsonObject> projects = Collections.synchronizedList(new ArrayList<>());
    private String base;

    public UploadServerStandIn() throws IOException {
        dir = Files.createTempDirectory("upload-stand-in").toFile();
    }

    /** Starts on a free loopback port and returns the base URL; the uploadUrl is base + "upload", the createPanoUrl base + "createPano". */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "upload-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        if (path.startsWith("/files/") && "GET".equals(exchange.getRequestMethod())) {
            File file = new File(dir, path.substring("/files/".length()));
            boolean found = file.getParentFile().equals(dir) && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            send(exchange, found ? 200 : 404, "image/jpeg", body);
            return;
        } else if (path.equals("/upload") && "POST".equals(exchange.getRequestMethod())) {
            reply = upload(exchange);
        } else if (path.equals("/createPano") && "POST".equals(exchange.getRequestMethod())) {
            reply = createPano(exchange);
        } else {
            reply = response(0, "unknown request " + path);
        }
        send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject upload(HttpExchange exchange) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (type == null || type.parameter("boundary") == null) {
            return response(0, "not a multipart request");
        }
        byte[] photo = null;
        String imgname = null;
        MultipartReader reader = new MultipartReader(ResponseBody.create(Okio.buffer(Okio.source(exchange.getRequestBody())), type, -1));
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
            String disposition = String.valueOf(part.headers().get("Content-Disposition"));
            byte[] body = part.body().readByteArray();
            if (disposition.contains("name=\"file\"")) {
                photo = body;
            } else if (disposition.contains("name=\"Imgname\"")) {
                // A form field's value is its body as sent, whatever its type says.
                imgname = new String(body, StandardCharsets.UTF_8);
            }
        }
        if (photo == null || photo.length == 0) {
            return response(0, "no file");
        }
        String pk;
        synchronized (imgnames) {
            imgnames.add(imgname);
            pk = String.valueOf(imgnames.size());
        }
        Files.write(new File(dir, pk + ".jpg").toPath(), photo);
        JsonObject data = new JsonObject();
        data.addProperty("pk", pk);
        data.addProperty("imgUrl", base + "files/" + pk + ".jpg");
        JsonObject reply = response(1, "uploaded");
        reply.add("data", data);
        return reply;
    }

    private JsonObject createPano(HttpExchange exchange) {
        JsonObject project;
        try {
            project = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return response(0, "not a JSON object");
        }
        if (!project.has("imgs") || !project.get("imgs").isJsonArray() || project.getAsJsonArray("imgs").size() == 0) {
            return response(0, "no imgs");
        }
        for (JsonElement img : project.getAsJsonArray("imgs")) {
            JsonElement pk = img.isJsonObject() ? img.getAsJsonObject().get("pk_img_main") : null;
            if (pk == null || !pk.isJsonPrimitive() || !new File(dir, pk.getAsString() + ".jpg").isFile()) {
                return response(0, "unknown photo " + pk);
            }
        }
        projects.add(project);
        return response(1, "created");
    }

    private static JsonObject response(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
