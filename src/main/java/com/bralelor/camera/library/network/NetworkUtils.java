/*
 * Finds the Wi-Fi hotspot's IP address as the DHCP gateway reported by WifiManager, converts it to
 * dotted text and, only if that succeeds, selects it as the server host in ServerAddress. A null
 * context or a failed conversion just logs and leaves the host as it was.
 */
package com.bralelor.camera.library.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bralelor.camera.library.connection.ServerAddress;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class NetworkUtils {

    private Context context;
    public NetworkUtils(Context context) {
        if (null != context) {
            // Keeps the application context rather than the one passed in, so holding it does not
            // keep an activity alive.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 通过 wifi 环境获取热点地址
     * */
    public void reportHotspotAddress() {
        String ipAddress = null;
        if (null != context) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // 热点地址即 DHCP 网关地址，按网络字节序转换为字节数组
            int ip = dhcpInfo.gateway;

            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ip = Integer.reverseBytes(ip);
            }

            byte[] ipByte = BigInteger.valueOf(ip).toByteArray();

            try {
                InetAddress ia = InetAddress.getByAddress(ipByte);

                ipAddress = ia.getHostAddress();
            } catch (UnknownHostException e) {
                Log.e("NetworkUtils", "Getting Hotspot IP address failed.");
            }
        } else {
            Log.w("NetworkUtils", "Get network info with empty context.");
        }

        if (null != ipAddress) {
            ServerAddress.getInstance().selectHost(ipAddress);
        }
    }
}
