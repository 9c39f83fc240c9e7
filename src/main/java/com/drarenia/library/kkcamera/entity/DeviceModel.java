/*
 * Plain bean for a device-list entry. Name, type, icon and Wi-Fi details are set and read through
 * getters and setters with no checks, so each field stays null or 0 until something sets it.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * A camera model in the device list, with the Wi-Fi name and password shown to the user.
 */
public class DeviceModel extends BaseBean {

    private String name;
    /**
     * {@link CameraDevice.Type}
     */
    private String type;
    /**
     * An Android resource id; 0 until set, and Android uses 0 for no resource, so check it before
     * loading the icon.
     */
    private int iconResId;
    private String wifiName;
    private String wifiPwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getWifiName() {
        return wifiName;
    }

    /**
     * No format or length check, so any string, including null or empty, is stored as given.
     */
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }
}
