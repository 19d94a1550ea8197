// Stand-in for the QuickBlox SDK's video chat listener (the SDK is served by no registry): the
// app hands one in to hear each session's state changes.
package com.quickblox.module.videochat.model.listeners;

import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;

public interface OnQBVideoChatListener {
    void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig videoChatConfig);
}
