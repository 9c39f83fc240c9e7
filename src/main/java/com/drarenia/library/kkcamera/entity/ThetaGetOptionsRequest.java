/*
 * Builds a camera.getOptions command that lists the option names to read back: 17 fixed names, or
 * the caller's array as given.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaGetOptionsRequest extends ThetaComandRequest {
    public ThetaGetOptionsRequest() {
        // Covers every value and Support pair in OptionInfo, plus format, storage, GPS and
        // time-zone options that it has no field for.
        this.parameters.setOptionNames(new String[]{"fileFormat", "fileFormatSupport", "iso", "isoSupport", "remainingPictures", "remainingSpace", "totalSpace", "whiteBalance", "whiteBalanceSupport", "exposureCompensation", "exposureCompensationSupport", "shutterSpeed", "shutterSpeedSupport", "exposureProgram", "exposureProgramSupport", "gpsInfo", "dateTimeZone"});
    }

    public ThetaGetOptionsRequest(String[] optionNames) {
        this.parameters.setOptionNames(optionNames);
    }

    @Override
    protected String getName() {
        return "camera.getOptions";
    }

}
