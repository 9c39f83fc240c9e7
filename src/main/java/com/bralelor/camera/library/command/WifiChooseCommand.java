/*
 * Builds the "wifiChoose" command with a channel number. The constructor clamps the number into
 * range.
 */
package com.bralelor.camera.library.command;

/**
 * Wi-Fi channel is limited to 0..11; 11 is the largest.
 */
public class WifiChooseCommand extends BaseCommand {
    public WifiChooseCommand(int channel) {
        // Out-of-range values are clamped, not rejected. For example, -3 becomes 0 and 20 becomes
        // 11.
        mWifiChannel = Math.max(0, Math.min(channel, 11));
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "wifiChoose";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"wifiChannel\":%d", mWifiChannel);
    }

    private int mWifiChannel;
}
