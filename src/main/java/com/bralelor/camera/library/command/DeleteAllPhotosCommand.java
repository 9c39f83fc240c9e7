/*
 * Builds the "deleteAllFile" command with no params at construction through buildCommand, so its
 * data is ready as soon as it is created.
 */
package com.bralelor.camera.library.command;

public class DeleteAllPhotosCommand extends BaseCommand {
    public DeleteAllPhotosCommand() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "deleteAllFile";
    }

    @Override
    protected String buildParams() {
        // Null adds no params, so the JSON holds only messageName and requestId.
        return null;
    }
}
