package com.bralelor.camera.library.command;

public class PromptToneCommand extends BaseCommand {
    public PromptToneCommand(int volume) {
        mVolume = volume;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "audioSwitch";
    }

    @Override
    protected String buildParams() {
        // 0 turns the prompt tone off, 2 turns it on; the key is the one getDeviceStatus reports.
        return String.format(", \"audioVolume\":%d", mVolume);
    }

    private int mVolume;
}
