/*
 * Builds the "deletePartFile" command from a list of file names. The file count and the names are
 * sent together as a numeric fileNum and a JSON array fileName.
 */
package com.bralelor.camera.library.command;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeletePartFileCommand extends BaseCommand {
    public DeletePartFileCommand(ArrayList<String> names) {
        mFileNames = names;
        if (names != null) {
            // A null list leaves mFileNum at 0.
            mFileNum = names.size();
        }
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "deletePartFile";
    }

    @Override
    protected String buildParams() {
        // With a null or empty list, no parameter fragment is produced and null is returned.
        if (mFileNum <= 0) return null;

        JSONArray jsonArray = new JSONArray(mFileNames);
        return String.format(", \"fileNum\":%d, \"fileName\":%s", mFileNum, jsonArray.toString());
    }

    private ArrayList<String> mFileNames;
    private int mFileNum;
}
