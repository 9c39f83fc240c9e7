/*
 * Builds the "getOnePicture" command from a file name and a picture name. Both are set before
 * buildCommand runs.
 */
package com.bralelor.camera.library.command;

public class GetOnePictureCommand extends BaseCommand {
    public GetOnePictureCommand(String fileName, String pictureName) {
        mFileName = fileName;
        mPictureName = pictureName;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getOnePicture";
    }

    @Override
    protected String buildParams() {
        // Both names are sent as quoted strings, in the order fileName, then pictureName.
        return String.format(", \"fileName\":\"%s\", \"pictureName\":\"%s\"", mFileName, mPictureName);
    }

    private String mFileName;
    private String mPictureName;
}
