/*
 * Builds the "sendInfoCmd" command. It takes no arguments and sends a fixed wbValue.
 */
package com.bralelor.camera.library.command;

public class SendInfoCommand extends BaseCommand {
    public SendInfoCommand() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "sendInfoCmd";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"wbValue\":\"%s\"", mWbValue);
    }

    /**
     * The field initializer runs before the constructor body, so "start" is already set when
     * buildCommand is called.
     */
    private String mWbValue = "start";
}
