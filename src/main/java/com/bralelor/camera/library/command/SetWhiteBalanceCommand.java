package com.bralelor.camera.library.command;

/**
 * Builds the "setWhiteBalance" command with an integer wbValue. That value is sent as an unquoted
 * number.
 */
public class SetWhiteBalanceCommand extends BaseCommand {
    public SetWhiteBalanceCommand(int wbValue) {
        mWbValue = wbValue;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "setWhiteBalance";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"wbValue\":%d", mWbValue);
    }

    private int mWbValue;
}
