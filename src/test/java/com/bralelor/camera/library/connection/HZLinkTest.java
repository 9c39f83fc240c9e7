/*
 * Tests the HZ link over a real loopback socket. Each test starts a one-connection server thread
 * that splits the incoming bytes into packets and passes every JSON request to a Responder, which
 * writes hand-built reply packets back. Results from callbacks go into a blocking queue and are
 * read in arrival order with a timeout. DeviceConnector is shared by all tests, so @After
 * disconnects it, closes the server and clears its listener.
 */
package com.bralelor.camera.library.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralelor.camera.library.cameramanager.*;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.DeleteAllPhotosCommand;
import com.bralelor.camera.library.handler.CommonCommandHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The HZ link over a real loopback socket: framing, routing by requestId, timeout. */
@RunWith(RobolectricTestRunner.class)
public class HZLinkTest {
    /**
     * Gets each parsed JSON request and the socket's output stream.
     */
    interface Responder { void reply(JSONObject req, OutputStream out) throws Exception; }

    private ServerSocket server;
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    /**
     * A successful read queues the battery percent; a failure queues "<event> <code>".
     */
    private final HZCameraSettings.HZIReadSystemInfoCallback info = new HZCameraSettings.HZIReadSystemInfoCallback() {
        public void onSystemInfoReceived(HZSystemInfoModel m) { got.add(m.mBatteryPercent); }
        public void onSucceed(HZCameraEvent e) { }
        public void onFailed(HZCameraEvent e, int code) { got.add(e + " " + code); }
    };

    /** A camera that answers each JSON request it reads; keep-alive packets are ignored. */
    private void start(Responder responder) throws Exception {
        // Port 0 picks a free port; the backlog of 1 is enough for the single connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                byte[] all = new byte[0], b = new byte[4096];
                int n, end;
                // Bytes are gathered across reads, so a request split over several reads is still
                // parsed once its end marker arrives.
                while ((n = s.getInputStream().read(b)) > 0) {
                    all = concat(all, Arrays.copyOf(b, n));
                    while ((end = CameraUtils.indexOfBytes(Protocol.endMarker, all)) >= 0) {
                        // The parse assumes a 5-byte start marker, then the type byte at index 5,
                        // then a 6-byte end marker. Only type-5 packets are JSON requests.
                        if (all[5] == 5) responder.reply(new JSONObject(new String(all, 6, end - 6, "UTF-8")), s.getOutputStream());
                        all = Arrays.copyOfRange(all, end + 6, all.length);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        // This is a busy wait; the test starts only once the link is up.
        DeviceConnector.getInstance().connect(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
        while (!DeviceConnector.getInstance().connection.isConnected()) Thread.sleep(10);
    }

    @After
    public void stop() throws Exception {
        DeviceConnector.getInstance().disconnect();
        server.close();
        DeviceConnector.getInstance().setListener(null);
    }

    private Object next() throws InterruptedException {
        // Returns null after 5 seconds, so a missing callback fails the assertion instead of
        // hanging the test.
        return got.poll(5, TimeUnit.SECONDS);
    }

    static byte[] concat(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    /**
     * A packet is the start marker, one type byte, the payload and the end marker.
     */
    static byte[] pkt(int type, byte[]... parts) throws Exception {
        return concat(Protocol.startMarker, new byte[]{(byte) type}, concat(parts), Protocol.endMarker);
    }

    /**
     * Copies the request's requestId so the reply routes back to it. fields must begin with a
     * comma, and every reply carries status 200.
     */
    static byte[] js(String name, JSONObject req, String fields) throws Exception {
        return pkt(5, ("{\"messageName\":\"" + name + "\",\"requestId\":\"" + req.getString("requestId")
                + "\",\"status\":200" + fields + "}").getBytes("UTF-8"));
    }

    @Test
    public void packetSplitAcrossReadsIsJoined() throws Exception {
        start((req, out) -> {
            byte[] p = js("sendInfoCmd", req, ",\"StateOfCharge\":77");
            // The first 20 bytes and a 300 ms pause make the library read the reply in two pieces;
            // only the joined packet yields 77.
            out.write(p, 0, 20);
            out.flush();
            Thread.sleep(300);
            out.write(p, 20, p.length - 20);
        });
        HZCameraSettings.sharedSettings().getSystemInfo(info);
        assertEquals(77, next());
    }

    @Test
    public void packetsInOneReadGiveTakePhotoProgressInOrder() throws Exception {
        // tagPhoto 1028 (start) only if the request asked for a 3 s delay.
        start((req, out) -> out.write(concat(js("takePhoto", req, ",\"tagPhoto\":" + (1025 + req.getInt("delayTime"))),
                js("setSteeringInfo", req, ",\"turnPosition\":3"),
                js("setPictureStatus", req, ",\"pictureAddress\":\"G7\",\"pictureName\":\"IMG_2\",\"pictureStatus\":1"),
                js("takePhoto", req, ",\"tagPhoto\":0"))));
        // The four replies arrive in one write. The expected list requires turnPosition 3 to
        // arrive as kPosition4, and the capture to arrive as photo "G7", index 1, success true.
        HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3,
                new HZCameraManager.HZITakePhotoProgressDelegate() {
                    public void onTakePhotoStart() { got.add("start"); }
                    public void onCapture(String photo, int index, boolean ok) { got.add(photo + index + ok); }
                    public void onValidateLight(HZCameraSettings.HZSteeringEnginePosition p) { got.add(p.name()); }
                    public void onTakePhotoEnd() { got.add("end"); }
                    public void onFailed(HZCameraEvent e, int code) { got.add(code); }
                });
        assertEquals(Arrays.asList("start", "kPosition4", "G71true", "end"), Arrays.asList(next(), next(), next(), next()));
    }

    @Test
    public void fileReplyIsSavedInItsGroupFolder() throws Exception {
        byte[] photo = new byte[3000];
        // The values i % 251 make misplaced or truncated bytes visible in the comparison.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i % 251);
        start((req, out) -> {
            // The library asks for firmware info here; the reply advertises supportGetPicType [2].
            // Every other request gets the file packet.
            if (req.getString("messageName").equals("getFirmwareInfo")) {
                out.write(js("getFirmwareInfo", req, ",\"FirmwareVersion\":\"1.0.0\",\"supportGetPicType\":[2]"));
                return;
            }
            byte[] head = new byte[1024];
            String[] fields = {"getOnePicture", req.getString("requestId"), req.getString("fileName"), req.getString("pictureName")};
            // The 1024-byte header holds four 128-byte fields: command name, requestId, file name
            // and picture name. A type-6 packet carries the file bytes after it.
            for (int i = 0; i < 4; i++) System.arraycopy(fields[i].getBytes(), 0, head, i * 128, fields[i].length());
            out.write(pkt(6, head, photo));
        });
        File dir = Files.createTempDirectory("hz").toFile();
        HZCameraManager.sharedManager().requestPhotoRes("G1", dir.getPath(), new HZICommandWithTimeoutResultCallback() {
            public void onSucceed(HZCameraEvent e) { got.add(e); }
            public void onFailed(HZCameraEvent e, int code) { }
            public void onTimeout(HZCameraEvent e) { }
        });
        assertEquals(HZCameraEvent.kRequestPhotoResFile, next());
        // The file is expected under the group folder G1 as 0.jpg.
        assertArrayEquals(photo, Files.readAllBytes(new File(dir, "G1/0.jpg").toPath()));
    }

    @Test
    public void repliesGoToTheirRequestByIdAndStraysToTheDefault() throws Exception {
        List<JSONObject> reqs = new ArrayList<>();
        start((req, out) -> {
            reqs.add(req);
            // All three replies go out only after the second request. The one with id "1_1" is
            // expected to match neither request, and the other two come in reverse order of the
            // requests.
            if (reqs.size() == 2) out.write(concat(js("sendInfoCmd", new JSONObject("{\"requestId\":\"1_1\"}"), ",\"StateOfCharge\":5"),
                    js("sendInfoCmd", reqs.get(1), ",\"StateOfCharge\":20"), js("sendInfoCmd", reqs.get(0), ",\"StateOfCharge\":10")));
        });
        DeviceConnector.getInstance().setDefaultCallback(new CommonCommandHandler(null) {
            public boolean handleResponse(Protocol.Incoming in) {
                // Returning got.add(...) reports the packet as handled.
                return got.add("stray" + ((JsonResponse) in).json.optInt("StateOfCharge"));
            }
        });
        HZCameraSettings.sharedSettings().getSystemInfo(info);
        HZCameraSettings.sharedSettings().getSystemInfo(info);
        // The stray goes to the default handler, and the other two reach their own requests by id,
        // in arrival order.
        assertEquals(Arrays.asList("stray5", 20, 10), Arrays.asList(next(), next(), next()));
        DeviceConnector.getInstance().setDefaultCallback(null);
    }

    @Test
    public void replyWithoutStatusSucceeds() throws Exception {
        // The reply has no status field, and the handler must still report success.
        start((req, out) -> out.write(pkt(5, ("{\"messageName\":\"deleteAllFile\",\"requestId\":\""
                + req.getString("requestId") + "\"}").getBytes("UTF-8"))));
        DeviceConnector.getInstance().sendCommand(new DeleteAllPhotosCommand(), new CommonCommandHandler(new HZICommandCommonResultCallback() {
            public void onSucceed(HZCameraEvent e) { got.add(e + " ok"); }
            public void onFailed(HZCameraEvent e, int code) { got.add(e + " " + code); }
        }));
        assertEquals("kDeleteAllPhotoRes ok", next());
    }

    @Test
    public void connectWithNoCameraAddressFailsEachTime() throws Exception {
        start((req, out) -> { });
        // No Wi-Fi gateway yet, so no camera address is known.
        HZCameraConnector.sharedConnector().setCallback(new HZCameraConnector.ICallback() {
            public void onCameraConnected() { got.add("connected"); }
            public void onCameraDisconnected(HZCameraConnector.ErrorType error) { got.add(error); }
            public void onCameraConnectFailed(HZCameraConnector.ErrorType error) { got.add(error); }
        });
        // Two calls in a row check that a failure leaves no state that would block or change the
        // next call.
        HZCameraConnector.sharedConnector().connectCamera("XHW_12345678");
        HZCameraConnector.sharedConnector().connectCamera("XHW_12345678");
        assertEquals(Arrays.asList(HZCameraConnector.ErrorType.kHotspotInvalid, HZCameraConnector.ErrorType.kHotspotInvalid),
                Arrays.asList(next(), next()));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        start((req, out) -> { });
        DeviceConnector.getInstance().sendCommand(new DeleteAllPhotosCommand(), new CommonCommandHandler(new HZICommandCommonResultCallback() {
            public void onSucceed(HZCameraEvent e) { }
            public void onFailed(HZCameraEvent e, int code) { got.add(e + " " + code); }
        }) {
            // 200 ms keeps the timeout well inside next()'s 5-second wait; the timeout arrives as
            // onFailed with code 2004.
            public int getTimeoutInterval() { return 200; }
        });
        assertEquals("kDeleteAllPhotoRes 2004", next());
    }
}
