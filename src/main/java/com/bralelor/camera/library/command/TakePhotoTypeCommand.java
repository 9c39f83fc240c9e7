/*
 * Builds the "takePhotoType" command. It carries one integer snapType.
 */
package com.bralelor.camera.library.command;

public class TakePhotoTypeCommand extends BaseCommand {
    public TakePhotoTypeCommand(int snapType) {
        mSnapType = snapType;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "takePhotoType";
    }

    @Override
    protected String buildParams() {
        return String.format(", \"snapType\":%d", mSnapType);
    }

    private int mSnapType;
}
