// Stand-in for the QuickBlox SDK's video chat session (the SDK is served by no registry): no
// media and no network. Start, accept, reject and finish set the session's call state and tell
// the listener; data sent is counted and logged, not transmitted.
package com.quickblox.module.videochat.core;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

public class QBVideoChat {
    private VideoChatConfig videoChatConfig;
    private OnQBVideoChatListener listener;
    private int videoPackets, audioPackets;

    public QBVideoChat(VideoChatConfig videoChatConfig, OnQBVideoChatListener listener) {
        this.videoChatConfig = videoChatConfig;
        this.listener = listener;
    }

    public VideoChatConfig getVideoChatConfig() {
        return videoChatConfig;
    }

    public void setQbVideoChatListener(OnQBVideoChatListener listener) {
        this.listener = listener;
    }

    /** Calls the opponent; a session that is already connected stays connected. */
    public void startVideoChat() {
        changeState(videoChatConfig.isConnected() ? CallState.ON_CONNECTED : CallState.ON_CALLING);
    }

    public void acceptCall() {
        changeState(CallState.ON_CONNECTED);
    }

    public void rejectCall() {
        changeState(CallState.ON_CALL_REJECTED);
    }

    public void finishVideoChat() {
        changeState(CallState.ON_CALL_END);
    }

    public boolean isSuspendDataSend() {
        return !videoChatConfig.isConnected();
    }

    public void sendVideoData(byte[] buffer, byte infoBit) {
        videoPackets++;
        Debugger.logConnection("session " + videoChatConfig.getSessionId() + " video packet " + videoPackets
                + " (" + buffer.length + " bytes)");
    }

    public void sendAudioData(byte[] buffer) {
        audioPackets++;
        Debugger.logConnection("session " + videoChatConfig.getSessionId() + " audio packet " + audioPackets
                + " (" + buffer.length + " bytes)");
    }

    private void changeState(CallState state) {
        videoChatConfig.setCallState(state);
        Debugger.logConnection("session " + videoChatConfig.getSessionId() + " " + state);
        if (listener != null) {
            listener.runOnVideoChatStateChangeUI(state, videoChatConfig);
        }
    }
}
