/*
 * Builds a set-options request that changes only the client version, then attaches the session id.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaSetClientVersionRequest extends ThetaSetOptionsRequest {

    public ThetaSetClientVersionRequest(String sessionId, int clientVersion) {
        super(null, null, null, null, null, null, clientVersion, null);
        parameters.setSessionId(sessionId);
    }
}
