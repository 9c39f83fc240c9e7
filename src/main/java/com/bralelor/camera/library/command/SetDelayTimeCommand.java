/*
 * Builds the "setDelayTimeHardware" command, which carries a single integer time. It is sent
 * unquoted as a JSON number.
 */
package com.bralelor.camera.library.command;

public class SetDelayTimeCommand extends BaseCommand {
    public SetDelayTimeCommand(int time) {
        mTime = time;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "setDelayTimeHardware";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"time\":%d", mTime);
    }

    private int mTime;
}
