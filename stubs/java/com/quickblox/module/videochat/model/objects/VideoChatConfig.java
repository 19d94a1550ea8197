// Stand-in for the QuickBlox SDK's video chat session settings (the SDK is served by no registry):
// session id, opponent, call type, user info and the session's call state.
package com.quickblox.module.videochat.model.objects;

import java.util.HashMap;

public class VideoChatConfig {
    private String sessionId;
    private int opponentId;
    private CallType callType;
    private HashMap<String, String> userInfo;
    private CallState callState;

    public VideoChatConfig() {
    }

    public VideoChatConfig(String sessionId, int opponentId, CallType callType, HashMap<String, String> userInfo) {
        this.sessionId = sessionId;
        this.opponentId = opponentId;
        this.callType = callType;
        this.userInfo = userInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getOpponentId() {
        return opponentId;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public boolean isConnected() {
        return callState == CallState.ON_CONNECTED;
    }
}
