// Stand-in for the QuickBlox SDK's audio recorder (the SDK is served by no registry): no media;
// it only logs that it runs and what it is asked to play.
package com.quickblox.module.videochat.core;

import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.utils.Debugger;

public class AudioRecorder {
    private OnQBVideoChatListener listener;
    private boolean recording;

    public void setAudioListenCallBack(OnQBVideoChatListener listener) {
        this.listener = listener;
    }

    public void startAudioRecorder() {
        if (!recording) {
            recording = true;
            Debugger.logConnection("AudioRecorder started");
        }
    }

    public void stopAudioRecorder() {
        if (recording) {
            recording = false;
            Debugger.logConnection("AudioRecorder stopped");
        }
    }

    public void playAudio(byte[] audioData) {
        Debugger.logConnection("AudioRecorder plays " + audioData.length + " bytes");
    }
}
