package com.drarenia.library.kkcamera.entity;

import android.text.TextUtils;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.util.List;

/**
 * Reply to a camera command: state is "done", "inProgress" or "error"; results carry what the
 * command gives back and error the camera's reason.
 */
public class ThetaCommandResponse extends BaseBean {

    private String state;
    private String id;
    private Results results;
    private Error error;

    public boolean isSuccess() {
        return "done".equals(state);
    }

    /**
     * The camera's error message, or the given text when it sent none.
     */
    public String getErrorMsg(String defaultMsg) {
        return error != null && !TextUtils.isEmpty(error.message) ? error.message : defaultMsg;
    }

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public Results getResults() {
        return results;
    }

    public static class Results extends BaseBean {
        private String sessionId;
        private String fileUrl;
        private ThetaOptions options;
        private List<ThetaPhoto> entries;

        public String getSessionId() {
            return sessionId;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public ThetaOptions getOptions() {
            return options;
        }

        public List<ThetaPhoto> getEntries() {
            return entries;
        }
    }

    public static class Error extends BaseBean {
        private String message;
    }
}
