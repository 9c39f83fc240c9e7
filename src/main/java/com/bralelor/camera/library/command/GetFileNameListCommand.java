/*
 * Builds the "getFileNameList" command, which carries one integer version. That value is fixed at
 * construction, before buildCommand runs.
 */
package com.bralelor.camera.library.command;

public class GetFileNameListCommand extends BaseCommand {
    public GetFileNameListCommand(int version) {
        mVersion = version;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getFileNameList";
    }

    @Override
    protected String buildParams() {
        // Like every buildParams here, the fragment starts with a comma.
        return String.format(", \"version\":%d", mVersion);
    }

    private int mVersion;
}
