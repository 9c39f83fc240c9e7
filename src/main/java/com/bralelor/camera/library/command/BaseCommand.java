package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.ControlCommand;

/**
 * A JSON command: {"messageName":"<name>","requestId":"<id>"<params>}. Subclasses return their
 * params as a fragment that starts with ", ", or null for none, and call buildCommand once set.
 */
public abstract class BaseCommand extends ControlCommand {

    public abstract String getCommandName();

    protected abstract String buildParams();

    protected void buildCommand() {
        String params = buildParams();
        String json = "{\"messageName\":\"" + getCommandName() + "\", \"requestId\":\"" + getRequestId() + "\""
                + (params == null ? "" : params) + "}";
        setData(CameraUtils.toUtf8Bytes(json));
    }

    @Override
    public String getKey() {
        return getCommandName();
    }
}
