/*
 * Builds the "setSteeringPosition" command from a position and an action time. Both are sent as
 * unquoted integers.
 */
package com.bralelor.camera.library.command;

public class SetSteeringPositionCommand extends BaseCommand {
    public SetSteeringPositionCommand(int position, int actionTime) {
        mPosition = position;
        mActionTime = actionTime;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "setSteeringPosition";
    }

    @Override
    protected String buildParams() {
        // Example: position 90 with actionTime 500 gives , "steeringPosition":90,
        // "actionTime":500.
        return String.format(", \"steeringPosition\":%d, \"actionTime\":%d", mPosition, mActionTime);
    }

    private int mPosition;
    private int mActionTime;
}
