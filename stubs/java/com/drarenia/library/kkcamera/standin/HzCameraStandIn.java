package com.drarenia.library.kkcamera.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the HZ panorama camera, a device that can't be had here: the framed TCP protocol of
 * com.bralelor.camera.library.connection (start marker, type byte, payload, end marker; type 5 JSON,
 * type 6 file with a 1024-byte header, type 3 keep-alive) on 127.0.0.1:7022, the port the library
 * names. It answers each command with the request's messageName, requestId and status 200, keeps
 * its settings and clock, and keeps the photo groups it takes (four generated JPEGs each, IMG_1 to
 * IMG_4) until they are deleted. Point the library at it with the system property
 * kkcamera.xhw.host = 127.0.0.1. Its threads are daemons: it stops with the JVM, or with stop().
 */
public class HzCameraStandIn {
    public static final int PORT = 7022;
    private static final byte[] START = {0x02, 0x02, 0x02, 0x02, 0x07};
    private static final byte[] END = {0x0F, 0x0F, 0x0F, 0x0F, 0x07, 0x07};
    private static final long FULL_SPACE_MB = 30 * 1024;

    /** Photo groups, oldest first: group name → the four source JPEGs; and the photoInfo each was taken with. */
    private final Map<String, List<byte[]>> groups = new LinkedHashMap<>();
    private final Map<String, String> photoInfos = new LinkedHashMap<>();
    private final Map<String, Integer> settings = new LinkedHashMap<>();
    /** Camera clock minus the JVM's, set by setSysTime. */
    private long clockOffset;
    private int shots;
    private ServerSocket serverSocket;
    /** The status takePhoto answers; any but 200 (e.g. 1043, charging) refuses the shot. */
    public volatile int shotStatus = 200;

    public HzCameraStandIn() {
        settings.put("keyTime", 3);
        settings.put("audioVolume", 2);
        settings.put("wifiChannel", 0);
        settings.put("takePhotoType", 1);
        settings.put("wbValue", 0);
    }

    /** Listens on 127.0.0.1:7022 and returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", PORT));
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    daemon(() -> serve(socket));
                }
            } catch (IOException e) {
                // stopped
            }
        });
        return PORT;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "hz-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads packets until the client goes away; bytes after the last end marker wait for the next read. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                pending.write(chunk, 0, n);
                byte[] bytes = pending.toByteArray();
                int from = 0;
                for (int end; (end = indexOf(bytes, END, from)) >= 0; from = end + END.length) {
                    int start = indexOf(bytes, START, from);
                    if (start >= 0 && start + START.length < end) {
                        packet(out, bytes[start + START.length], Arrays.copyOfRange(bytes, start + START.length + 1, end));
                    }
                }
                pending.reset();
                pending.write(bytes, from, bytes.length - from);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void packet(OutputStream out, int type, byte[] payload) throws IOException {
        if (type == 3) {
            // keep-alive: the library drops a reply with status 1023, but any bytes keep it connected
            JsonObject heartbeat = new JsonObject();
            heartbeat.addProperty("status", 1023);
            send(out, 5, heartbeat.toString().getBytes(StandardCharsets.UTF_8));
        } else if (type == 6 && payload.length >= 1024) {
            // firmware upload (recvUpgradePatch): acknowledged once it has arrived
            JsonObject request = new JsonObject();
            request.addProperty("messageName", field(payload, 0));
            request.addProperty("requestId", field(payload, 128));
            send(out, 5, reply(request).toString().getBytes(StandardCharsets.UTF_8));
        } else if (type == 5) {
            JsonObject request = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8).trim()).getAsJsonObject();
            try {
                command(out, request);
            } catch (RuntimeException e) {
                // a parameter it can't read
                JsonObject reply = reply(request);
                reply.addProperty("status", 400);
                send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void command(OutputStream out, JsonObject request) throws IOException {
        String name = request.has("messageName") ? request.get("messageName").getAsString() : "";
        JsonObject reply = reply(request);
        synchronized (this) {
            switch (name) {
                case "sendInfoCmd": {
                    long used = 0;
                    for (List<byte[]> photos : groups.values()) {
                        for (byte[] photo : photos) {
                            used += photo.length;
                        }
                    }
                    long free = FULL_SPACE_MB - (used + (1 << 20) - 1) / (1 << 20);
                    // The charge is always 80 and the charging status always 1 here, where a real
                    // camera reports its own battery.
                    reply.addProperty("StateOfCharge", 80);
                    reply.addProperty("memoryfullspace", FULL_SPACE_MB);
                    reply.addProperty("memoryfreespace", free);
                    reply.addProperty("StateOfmemory", free * 100 / FULL_SPACE_MB);
                    reply.addProperty("ChargingStatus", 1);
                    break;
                }
                case "getFirmwareInfo":
                    // Firmware, hardware, serial number and model are fixed values, not read from
                    // any device.
                    reply.addProperty("FirmwareVersion", "2.3.4");
                    reply.addProperty("hardwareVersion", "1.0");
                    reply.addProperty("SNnum", "HZ0000000001");
                    reply.addProperty("manufacturer", "stand-in");
                    reply.addProperty("deviceModel", "S8");
                    reply.add("supportGetPicType", JsonParser.parseString("[1]"));
                    reply.add("supportSnapType", JsonParser.parseString("[1]"));
                    reply.add("calibration", JsonParser.parseString("[{\"House\":\"calibration_v1\"}]"));
                    break;
                case "getDeviceStatus":
                    for (String key : new String[]{"keyTime", "audioVolume", "wifiChannel", "takePhotoType"}) {
                        reply.addProperty(key, settings.get(key));
                    }
                    break;
                case "setSysTime":
                    try {
                        Date time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(request.get("sysTime").getAsString());
                        clockOffset = time.getTime() - System.currentTimeMillis();
                    } catch (ParseException e) {
                        reply.addProperty("status", 400);
                    }
                    break;
                case "setWhiteBalance":
                case "audioSwitch":
                case "wifiChoose":
                    String key = name.equals("setWhiteBalance") ? "wbValue" : name.equals("audioSwitch") ? "audioVolume" : "wifiChannel";
                    settings.put(key, request.get(key).getAsInt());
                    break;
                case "setDelayTimeHardware":
                    settings.put("keyTime", request.get("time").getAsInt());
                    break;
                case "takePhotoType":
                    settings.put("takePhotoType", request.get("snapType").getAsInt());
                    break;
                case "setSteeringPosition":
                    // turning starts, then ends
                    reply.addProperty("tagSteering", 1028);
                    send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
                    reply.addProperty("tagSteering", 1029);
                    break;
                case "takePhoto":
                    takePhoto(out, request, reply);
                    return;
                case "getFileNameList": {
                    int version = request.has("version") ? request.get("version").getAsInt() : 0;
                    JsonArray names = new JsonArray();
                    for (String group : groups.keySet()) {
                        if (version == 0) {
                            names.add(group);
                        } else {
                            JsonObject item = new JsonObject();
                            item.addProperty("fileName", group);
                            item.addProperty("imgType", "normal");
                            item.addProperty("photoInfo", photoInfos.get(group));
                            item.add("getPicType", JsonParser.parseString("{\"1\":[\"IMG_1\",\"IMG_2\",\"IMG_3\",\"IMG_4\"]}"));
                            names.add(item);
                        }
                    }
                    reply.addProperty("version", version);
                    reply.add(version == 0 ? "fileName" : "fileList", names);
                    break;
                }
                case "getOnePicture": {
                    String group = request.get("fileName").getAsString();
                    String picture = request.get("pictureName").getAsString();
                    List<byte[]> photos = groups.get(group);
                    int index = picture.startsWith("IMG_") ? Integer.parseInt(picture.substring(4)) - 1 : -1;
                    if (photos != null && index >= 0 && index < photos.size()) {
                        sendFile(out, request, group, picture, photos.get(index));
                        return;
                    }
                    reply.addProperty("status", 404);
                    break;
                }
                case "getCalibrationTable": {
                    String table = request.get("fileName").getAsString();
                    byte[] data = ("HZ calibration table " + table + " for HZ0000000001\n").getBytes(StandardCharsets.UTF_8);
                    sendFile(out, request, table, table, data);
                    return;
                }
                case "deletePartFile":
                    if (request.has("fileName")) {
                        for (JsonElement group : request.getAsJsonArray("fileName")) {
                            groups.remove(group.getAsString());
                            photoInfos.remove(group.getAsString());
                        }
                    }
                    break;
                case "deleteAllFile":
                    groups.clear();
                    photoInfos.clear();
                    break;
                default:
                    reply.addProperty("status", 404);
            }
        }
        send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Start, a light check at each of the four positions, a capture at each (the group is named
     * IMG_yyyyMMdd_HHmmss by the camera clock), then the end, all on the request's id.
     */
    private void takePhoto(OutputStream out, JsonObject request, JsonObject reply) throws IOException {
        if (shotStatus != 200) {
            reply.addProperty("status", shotStatus);
            send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss", Locale.US);
        long time = System.currentTimeMillis() + clockOffset;
        while (groups.containsKey(format.format(new Date(time)))) {
            time += 1000;
        }
        String group = format.format(new Date(time));
        reply.addProperty("tagPhoto", 1028);
        send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
        reply.remove("tagPhoto");
        reply.addProperty("messageName", "setSteeringInfo");
        for (int position = 0; position < 4; position++) {
            reply.addProperty("turnPosition", position);
            send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        reply.remove("turnPosition");
        List<byte[]> photos = new ArrayList<>();
        reply.addProperty("messageName", "setPictureStatus");
        reply.addProperty("pictureAddress", group);
        for (int i = 0; i < 4; i++) {
            photos.add(ThetaCameraStandIn.jpeg(512, 512, shots * 4 + i * 2));
            reply.addProperty("pictureName", "IMG_" + (i + 1));
            reply.addProperty("pictureStatus", 1);
            send(out, 5, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        shots++;
        groups.put(group, photos);
        photoInfos.put(group, request.has("photoInfo") ? request.get("photoInfo").getAsString() : "");
        JsonObject end = reply(request);
        end.addProperty("tagPhoto", 1029);
        send(out, 5, end.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject reply(JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.add("messageName", request.get("messageName"));
        reply.add("requestId", request.get("requestId"));
        reply.addProperty("status", 200);
        return reply;
    }

    /** One type-6 packet: messageName, requestId, fileName and checksum (the picture name) in 128-byte fields, then the file. */
    private static void sendFile(OutputStream out, JsonObject request, String fileName, String checksum, byte[] data) throws IOException {
        if (indexOf(data, END, 0) >= 0) {
            throw new IOException("file holds the end marker");
        }
        byte[] payload = new byte[1024 + data.length];
        String[] fields = {request.get("messageName").getAsString(), request.get("requestId").getAsString(), fileName, checksum};
        for (int i = 0; i < fields.length; i++) {
            byte[] field = fields[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(field, 0, payload, i * 128, Math.min(field.length, 128));
        }
        System.arraycopy(data, 0, payload, 1024, data.length);
        send(out, 6, payload);
    }

    private static void send(OutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(START);
            out.write(type);
            out.write(payload);
            out.write(END);
            out.flush();
        }
    }

    private static String field(byte[] payload, int offset) {
        return new String(payload, offset, 128, StandardCharsets.UTF_8).trim();
    }

    private static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
