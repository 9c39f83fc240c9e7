/*
 * Builds the "setSysTime" command from a time string. The string is sent quoted, exactly as passed
 * in.
 */
package com.bralelor.camera.library.command;

public class SetSysTimeCommand extends BaseCommand {
    public SetSysTimeCommand(String sysTime) {
        mSysTime = sysTime;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "setSysTime";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"sysTime\":\"%s\"", mSysTime);
    }

    private String mSysTime;
}
