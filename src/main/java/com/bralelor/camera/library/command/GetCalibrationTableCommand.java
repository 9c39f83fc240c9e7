/*
 * Builds the "getCalibrationTable" command for one file name. It always lists "LD" as the only
 * entry in supportList.
 */
package com.bralelor.camera.library.command;

public class GetCalibrationTableCommand extends BaseCommand {
    public GetCalibrationTableCommand(String fileName) {
        mFileName = fileName;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getCalibrationTable";
    }

    @Override
    protected String buildParams() {
        // The name is placed between quotes as given, so a null name becomes the text null inside
        // the quotes.
        return String.format(", \"fileName\":\"%s\", \"supportList\": [\"LD\"]", mFileName);
    }

    private String mFileName;
}
