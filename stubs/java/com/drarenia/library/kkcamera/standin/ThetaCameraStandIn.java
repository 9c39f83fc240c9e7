package com.drarenia.library.kkcamera.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Theta 360 camera, a device that can't be had here: Theta's OSC JSON API over
 * HTTP on a free loopback port, as ThetaService and the live preview (view.theta.HttpConnector)
 * use it. It keeps its options, answers each command from them, and keeps the photos it takes
 * (small generated equirectangular JPEGs) until they are deleted. Point the app at it with the
 * system property kkcamera.theta.url = start(). Its threads are daemons: it stops with the JVM.
 */
public class ThetaCameraStandIn {
    private static final long TOTAL_SPACE = 8L * 1024 * 1024 * 1024;
    private static final String BOUNDARY = "---osclivepreview---";

    private final JsonObject options = JsonParser.parseString("{"
            + "\"captureMode\":\"image\",\"captureModeSupport\":[\"image\",\"_video\"],"
            + "\"iso\":0,\"isoSupport\":[0,100,125,160,200,250,320,400,500,640,800,1000,1250,1600],"
            + "\"shutterSpeed\":0,\"shutterSpeedSupport\":[0,0.00015625,0.0002,0.0005,0.001,0.002,0.004,0.008,0.01666666,0.03333333,0.0625,0.125,0.25,0.5,1,2,4,8,15,30,60],"
            + "\"exposureProgram\":2,\"exposureProgramSupport\":[1,2,4,9],"
            + "\"exposureCompensation\":0.0,\"exposureCompensationSupport\":[-2.0,-1.7,-1.3,-1.0,-0.7,-0.3,0.0,0.3,0.7,1.0,1.3,1.7,2.0],"
            + "\"whiteBalance\":\"auto\",\"whiteBalanceSupport\":[\"auto\",\"daylight\",\"shade\",\"cloudy-daylight\",\"incandescent\",\"_warmWhiteFluorescent\",\"_dayWhiteFluorescent\",\"_dayLightFluorescent\",\"_bulbFluorescent\"],"
            + "\"clientVersion\":1,\"clientVersionSupport\":[1,2]}").getAsJsonObject();
    /** Photos taken, oldest first; for each takePicture id, the status polls still to answer "inProgress", and its photo. */
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, Integer> pendingPolls = new HashMap<>();
    private final Map<String, Photo> commandPhotos = new HashMap<>();
    private int commandCount;
    private int fileCount;
    private int stateCount;
    private String base;
    /** While true, camera.takePicture answers a deviceBusy error, as a camera that can't shoot now does. */
    public volatile boolean failShots;

    private static class Photo {
        String name;
        String fileUrl;
        String dateTimeZone;
        byte[] jpeg;
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123/. */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "theta-stand-in");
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
        try {
            if (path.startsWith("/files/")) {
                Photo photo = find(base + path.substring(1));
                send(exchange, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo.jpeg);
                return;
            }
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement element = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            }
            JsonObject reply;
            if (path.equals("/osc/info")) {
                reply = JsonParser.parseString("{\"manufacturer\":\"RICOH\",\"model\":\"RICOH THETA S\",\"serialNumber\":\"00000001\","
                        + "\"firmwareVersion\":\"01.82\",\"apiLevel\":[1,2]}").getAsJsonObject();
            } else if (path.equals("/osc/state") && body != null) {
                reply = state();
            } else if (path.equals("/osc/commands/status") && body != null) {
                reply = status(body.has("id") ? body.get("id").getAsString() : "");
            } else if (path.equals("/osc/commands/execute") && body != null) {
                String name = body.has("name") ? body.get("name").getAsString() : "";
                if (name.equals("camera.getLivePreview")) {
                    livePreview(exchange);
                    return;
                }
                JsonObject parameters = body.has("parameters") ? body.getAsJsonObject("parameters") : new JsonObject();
                reply = execute(name, parameters);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json;charset=utf-8", error("", "invalidParameterValue", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        state.addProperty("_apiVersion", options.get("clientVersion").getAsInt());
        // Battery level and battery state are fixed, and _captureStatus is always idle, even
        // between takePicture and its done poll; a real Theta reports its actual battery and
        // shooting state.
        state.addProperty("batteryLevel", 0.8);
        state.addProperty("_batteryState", "disconnect");
        state.addProperty("_captureStatus", "idle");
        state.addProperty("_latestFileUrl", photos.isEmpty() ? "" : photos.get(photos.size() - 1).fileUrl);
        state.addProperty("storageUri", base + "files/100RICOH/");
        state.add("_cameraError", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("fingerprint", "FIG_" + stateCount);
        reply.add("state", state);
        return reply;
    }

    private synchronized JsonObject execute(String name, JsonObject parameters) throws IOException {
        JsonObject results = new JsonObject();
        switch (name) {
            case "camera.startSession":
                results.addProperty("sessionId", "SID_" + (++commandCount));
                results.addProperty("timeout", 180);
                break;
            case "camera.setOptions": {
                JsonObject values = parameters.getAsJsonObject("options");
                for (String key : values.keySet()) {
                    JsonElement value = supported(key, values.get(key));
                    if (value == null) {
                        return error(name, "invalidParameterValue", key + " " + values.get(key));
                    }
                    options.add(key, value);
                }
                stateCount++;
                break;
            }
            case "camera.getOptions": {
                JsonObject values = new JsonObject();
                long used = 0;
                for (Photo photo : photos) {
                    used += photo.jpeg.length;
                }
                for (JsonElement key : parameters.getAsJsonArray("optionNames")) {
                    String option = key.getAsString();
                    if (option.equals("remainingSpace") || option.equals("totalSpace") || option.equals("remainingPictures")) {
                        long space = option.equals("totalSpace") ? TOTAL_SPACE : TOTAL_SPACE - used;
                        values.addProperty(option, option.equals("remainingPictures") ? space / (4 * 1024 * 1024) : space);
                    } else if (options.has(option)) {
                        values.add(option, options.get(option));
                    } else {
                        return error(name, "invalidParameterName", option);
                    }
                }
                results.add("options", values);
                break;
            }
            case "camera.takePicture": {
                if (failShots) {
                    return error(name, "deviceBusy", "the camera is busy");
                }
                if (!"image".equals(options.get("captureMode").getAsString())) {
                    return error(name, "disabledCommand", "captureMode is not image");
                }
                Photo photo = new Photo();
                photo.name = String.format(Locale.US, "R%07d.JPG", 10001 + fileCount);
                photo.fileUrl = base + "files/100RICOH/" + photo.name;
                photo.dateTimeZone = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssxxx", Locale.US));
                photo.jpeg = jpeg(1024, 512, fileCount++);
                photos.add(photo);
                stateCount++;
                String id = String.valueOf(++commandCount);
                pendingPolls.put(id, 1);
                commandPhotos.put(id, photo);
                JsonObject reply = reply(name, "inProgress");
                reply.addProperty("id", id);
                return reply;
            }
            case "camera.listFiles": {
                String type = parameters.has("fileType") ? parameters.get("fileType").getAsString() : "all";
                int count = parameters.has("entryCount") ? parameters.get("entryCount").getAsInt() : Integer.MAX_VALUE;
                JsonArray entries = new JsonArray();
                for (int i = photos.size() - 1; i >= 0 && entries.size() < count && !type.equals("video"); i--) {
                    Photo photo = photos.get(i);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("name", photo.name);
                    entry.addProperty("fileUrl", photo.fileUrl);
                    entry.addProperty("size", photo.jpeg.length);
                    entry.addProperty("dateTimeZone", photo.dateTimeZone);
                    entry.addProperty("width", 1024);
                    entry.addProperty("height", 512);
                    entry.addProperty("isProcessed", true);
                    entry.addProperty("previewUrl", "");
                    entry.addProperty("_projectionType", "Equirectangular");
                    entries.add(entry);
                }
                results.add("entries", entries);
                results.addProperty("totalEntries", photos.size());
                break;
            }
            case "camera.delete": {
                List<Photo> doomed = new ArrayList<>();
                for (JsonElement url : parameters.getAsJsonArray("fileUrls")) {
                    String fileUrl = url.getAsString();
                    if (fileUrl.equals("image") || fileUrl.equals("all")) {
                        doomed.addAll(photos);
                    } else if (find(fileUrl) != null) {
                        doomed.add(find(fileUrl));
                    } else {
                        return error(name, "invalidParameterValue", "no file " + fileUrl);
                    }
                }
                photos.removeAll(doomed);
                stateCount++;
                break;
            }
            default:
                return error(name, "unknownCommand", name);
        }
        JsonObject reply = reply(name, "done");
        reply.add("results", results);
        return reply;
    }

    /** The first poll after takePicture answers "inProgress", the next ones "done" with the fileUrl. */
    private synchronized JsonObject status(String id) {
        Integer polls = pendingPolls.get(id);
        if (polls == null) {
            return error("camera.takePicture", "invalidParameterValue", "no command " + id);
        }
        JsonObject reply = reply("camera.takePicture", polls > 0 ? "inProgress" : "done");
        reply.addProperty("id", id);
        if (polls > 0) {
            pendingPolls.put(id, polls - 1);
        } else {
            JsonObject results = new JsonObject();
            results.addProperty("fileUrl", commandPhotos.get(id).fileUrl);
            reply.add("results", results);
        }
        return reply;
    }

    /** Streams a few generated frames over and over as multipart MJPEG until the client goes away. */
    private void livePreview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=\"" + BOUNDARY + "\"");
        exchange.sendResponseHeaders(200, 0);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            frames.add(jpeg(640, 320, i));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; ; i++) {
                byte[] frame = frames.get(i % frames.size());
                out.write(("--" + BOUNDARY + "\r\nContent-type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream
        }
    }

    /** The option's own support list decides; a number matches within float precision. */
    private JsonElement supported(String key, JsonElement value) {
        JsonArray support = options.getAsJsonArray(key + "Support");
        if (support == null) {
            return null;
        }
        for (JsonElement choice : support) {
            if (choice.equals(value) || (value.getAsJsonPrimitive().isNumber() && choice.getAsJsonPrimitive().isNumber()
                    && Math.abs(choice.getAsDouble() - value.getAsDouble()) <= 1e-6 * Math.abs(choice.getAsDouble()) + 1e-9)) {
                return choice;
            }
        }
        return null;
    }

    private synchronized Photo find(String fileUrl) {
        for (Photo photo : photos) {
            if (photo.fileUrl.equals(fileUrl)) {
                return photo;
            }
        }
        return null;
    }

    private static JsonObject reply(String name, String state) {
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("state", state);
        return reply;
    }

    private static JsonObject error(String name, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = reply(name, "error");
        reply.add("error", error);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A sky-and-ground picture whose sun stands further along for each index. */
    static byte[] jpeg(int width, int height, int index) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(90, 150, 220));
        g.fillRect(0, 0, width, height / 2);
        g.setColor(new Color(90, 130, 60));
        g.fillRect(0, height / 2, width, height - height / 2);
        g.setColor(Color.ORANGE);
        g.fillOval((index * width / 8) % width, height / 8, height / 6, height / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
