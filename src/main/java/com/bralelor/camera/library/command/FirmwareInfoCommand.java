/*
 * Builds the "getFirmwareInfo" command with no params at construction through buildCommand, so its
 * data is ready as soon as it is created.
 */
package com.bralelor.camera.library.command;

public class FirmwareInfoCommand extends BaseCommand {
    public FirmwareInfoCommand() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getFirmwareInfo";
    }

    @Override
    protected String buildParams() {
        // Null adds no params, so the JSON holds only messageName and requestId.
        return null;
    }
}
