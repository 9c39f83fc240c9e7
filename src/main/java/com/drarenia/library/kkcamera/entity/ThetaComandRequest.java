/*
 * Base for camera command requests: each holds a command name and a Parameters object whose
 * nullable fields a subclass constructor fills in. The base constructor runs first, reading the
 * name from getName() and creating an empty Parameters, so subclass constructors can call the
 * parameters setters straight away.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

public abstract class ThetaComandRequest extends BaseBean {
    /**
     * Set once from getName(), with no getter or setter.
     */
    private String name;
    protected Parameters parameters;

    /**
     * Called from the base constructor before any subclass field is initialised, so an override
     * must return a constant and not read its own fields, as ThetaDeleteRequest,
     * ThetaGetOptionsRequest and ThetaListFilesRequest do.
     */
    protected abstract String getName();

    public ThetaComandRequest() {
        name = getName();
        parameters = new Parameters();
    }

    /**
     * A non-static inner class, so each instance is tied to its request; fields are boxed or
     * references, so any field not set stays null rather than 0 or false.
     */
    protected class Parameters extends BaseBean {
        private String sessionId;
        private String fileUrl;
        private String _type;
        private String[] optionNames;
        private Options options;
        private Long maxSize;
        private String continuationToken;
        private Boolean includeThumb;
        private String[] fileUrls;
        private String fileType;
        /**
         * Integer, so the int arguments that ThetaListFilesRequest passes are boxed and always
         * present.
         */
        private Integer entryCount;
        private Integer maxThumbSize;
        private String _sort;
        private Boolean _detail;

        /**
         * Also non-static, so creating one needs a Parameters instance, as in parameters.new
         * Options(), and it is attached with setOptions.
         */
        protected class Options extends BaseBean {
            private String captureMode;
            private Integer exposureProgram;
            private Long iso;
            private Float shutterSpeed;
            private Float exposureCompensation;
            private String whiteBalance;
            private Integer clientVersion;
            private GpsInfo gpsInfo;

            public void setCaptureMode(String captureMode) {
                this.captureMode = captureMode;
            }

            public void setExposureProgram(Integer exposureProgram) {
                this.exposureProgram = exposureProgram;
            }

            public void setIso(Long iso) {
                this.iso = iso;
            }

            public void setShutterSpeed(Float shutterSpeed) {
                this.shutterSpeed = shutterSpeed;
            }

            public void setExposureCompensation(Float exposureCompensation) {
                this.exposureCompensation = exposureCompensation;
            }

            public void setWhiteBalance(String whiteBalance) {
                this.whiteBalance = whiteBalance;
            }

            public void setClientVersion(Integer clientVersion) {
                this.clientVersion = clientVersion;
            }

            public void setGpsInfo(GpsInfo gpsInfo) {
                this.gpsInfo = gpsInfo;
            }
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        /**
         * Writes the _type field; this setter, setSort and setDetail drop the leading underscore
         * that their field names carry.
         */
        public void setType(String type) {
            this._type = type;
        }

        public void setOptionNames(String[] optionNames) {
            this.optionNames = optionNames;
        }

        public void setOptions(Options options) {
            this.options = options;
        }

        public void setMaxSize(Long maxSize) {
            this.maxSize = maxSize;
        }

        public void setContinuationToken(String continuationToken) {
            this.continuationToken = continuationToken;
        }

        public void setIncludeThumb(Boolean includeThumb) {
            this.includeThumb = includeThumb;
        }

        public void setFileUrls(String[] fileUrls) {
            this.fileUrls = fileUrls;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setEntryCount(Integer entryCount) {
            this.entryCount = entryCount;
        }

        public void setMaxThumbSize(Integer maxThumbSize) {
            this.maxThumbSize = maxThumbSize;
        }

        public void setSort(String sort) {
            this._sort = sort;
        }

        public void setDetail(Boolean detail) {
            this._detail = detail;
        }
    }
}
