// Stand-in for the QuickBlox SDK's base service (the SDK is served by no registry): an Android
// service whose subclass sends camera and microphone data to its sessions.
package com.quickblox.module.videochat.core.service;

import android.app.Service;

public abstract class QBVideoChatSendDataService extends Service {

    protected abstract void sendData(byte[] buffer, boolean isVideoData, byte infoBit);
}
