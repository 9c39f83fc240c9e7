/*
 * Single shared record of which camera host to use. selectHost accepts only one of the two known
 * addresses. The chosen host then builds the TCP address on port 7022 and the RTSP stream URL on
 * port 8554. isSupportedDevice checks a Wi-Fi SSID against known name prefixes.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;

public class ServerAddress {

    /**
     * Static, but refilled by the constructor, which getInstance runs once.
     */
    static private ArrayList<String> addresses = null;
    private String selectedHost;
    private static ServerAddress instance = null;

    private ServerAddress() {
        selectedHost = null;
        addresses = new ArrayList<>();
        addresses.add("192.168.0.100");
        addresses.add("192.168.1.100");
    }

    public static ServerAddress getInstance() {
        synchronized (ServerAddress.class) {
            if (instance == null) {
                instance = new ServerAddress();
            }
        }
        return instance;
    }

    public void selectHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        host = host.trim();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (addresses.contains(host)) {
            // The setting kkcamera.xhw.host, when set, replaces the camera address found.
            this.selectedHost = System.getProperty("kkcamera.xhw.host", host);
        }
    }

    public boolean isSupportedDevice(String SSID) {
        if (SSID == null) {
            return false;
        }
        String[] prefixes = new String[]{"XHW", "123KF", "trisio"};
        String prefix;
        for (int i = 0; i < prefixes.length; i++) {
            prefix = prefixes[i];
            // Also matches an SSID that starts with a quote, since Android can report SSIDs
            // wrapped in quotes.
            if (SSID.startsWith(prefix) || SSID.startsWith("\"" + prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null until a host has been selected.
     */
    public InetSocketAddress toSocketAddress() {
        String host = this.selectedHost;
        if (!TextUtils.isEmpty(host)) {
            return new InetSocketAddress(host, 7022);
        }
        return null;
    }

    public String toRtspUrl() {
        return String.format("rtsp://%s:8554/livestream/1", this.selectedHost);
    }
}
