package com.drarenia.library.kkcamera.view.theta;

import com.drarenia.library.kkcamera.CameraModuleInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Opens the Theta camera's live preview (OSC command camera.getLivePreview) on the same base URL
 * as ThetaService.
 */
public class HttpConnector {

    private HttpURLConnection connection;

    /**
     * Blocks until the camera answers. Returns the multipart MJPEG stream, or null on failure.
     */
    public InputStream getLivePreview() {
        try {
            connection = (HttpURLConnection) new URL(CameraModuleInstaller.thetaBaseUrl + "osc/commands/execute").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write("{\"name\":\"camera.getLivePreview\"}".getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the connection; a read blocked on the stream then fails.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
