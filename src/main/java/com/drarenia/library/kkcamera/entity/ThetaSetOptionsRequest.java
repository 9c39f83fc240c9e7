/*
 * Builds a set-options command whose options hold only the arguments that are non-null, leaving
 * every null argument out of the request.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaSetOptionsRequest extends ThetaComandRequest {

    public ThetaSetOptionsRequest(String captureMode, Integer exposureProgram, Long iso, Float shutterSpeed, Float exposureCompensation,
                                  String whiteBalance, Integer clientVersion, GpsInfo gpsInfo) {
        // Options is an inner class of the inherited parameters object, so that object must
        // already exist here, or this line throws NullPointerException.
        Parameters.Options options = parameters.new Options();
        if (captureMode != null) options.setCaptureMode(captureMode);
        if (exposureProgram != null) options.setExposureProgram(exposureProgram);
        if (iso != null) options.setIso(iso);
        if (shutterSpeed != null) options.setShutterSpeed(shutterSpeed);
        if (exposureCompensation != null) options.setExposureCompensation(exposureCompensation);
        if (whiteBalance != null) options.setWhiteBalance(whiteBalance);
        if (clientVersion != null) options.setClientVersion(clientVersion);
        if (gpsInfo != null) options.setGpsInfo(gpsInfo);
        parameters.setOptions(options);
    }

    @Override
    protected String getName() {
        return "camera.setOptions";
    }
}
