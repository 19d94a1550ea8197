// Stand-in for the QuickBlox SDK's video chat factory (the SDK is served by no registry): no
// network. It keeps the logged-in user and the speaking flag and makes new session configs.
package com.quickblox.module.videochat.core;

import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.HashMap;
import java.util.UUID;

public class QBVideoChatFactory {
    private OnQBVideoChatListener listener;
    private QBUser user;
    private boolean speaking;

    public QBVideoChatFactory(OnQBVideoChatListener listener) {
        this.listener = listener;
    }

    public boolean isAddedMsgListener() {
        return user != null;
    }

    public void login(QBUser user) {
        this.user = user;
        Debugger.logConnection("logged in as user " + user.getId());
    }

    public void setQbVideoChatListener(OnQBVideoChatListener listener) {
        this.listener = listener;
    }

    public VideoChatConfig createVideoChat(int opponentId, CallType callType, HashMap<String, String> userInfo) {
        return new VideoChatConfig(UUID.randomUUID().toString(), opponentId, callType, userInfo);
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopCalling(VideoChatConfig videoChatConfig) {
        Debugger.logConnection("stop calling user " + videoChatConfig.getOpponentId());
    }
}
