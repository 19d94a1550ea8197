/*
 * Android service that keeps the video chats, one per session id, and publishes itself through a
 * static instance between onCreate and onDestroy. Listeners given to it are passed on to the chat
 * factory, the audio recorder and each open chat. Calls create a chat in the map when started or
 * accepted, and remove it when finished, narrowed or stopped. Outgoing media passed to sendData
 * reaches every chat still in the map. The map, factory and recorder exist only after onCreate, so
 * other calls must come after it.
 */
package com.quickblox.module.videochat.core.service;

import android.content.Intent;
import android.os.IBinder;

import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.AudioRecorder;
import com.quickblox.module.videochat.core.QBVideoChat;
import com.quickblox.module.videochat.core.QBVideoChatFactory;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QBVideoChatService extends QBVideoChatSendDataService {

    /**
     * Set in initService and cleared in onDestroy; getService returns null outside that span.
     */
    private static QBVideoChatService instance;
    /**
     * Keyed by session id; at most one chat per session.
     */
    private HashMap<String, QBVideoChat> videoChatsHashMap;
    private QBVideoChatFactory videoChatFactory;
    private AudioRecorder audioRecorder;

    private OnQBVideoChatListener qbVideoChatListener;

    private void initService() {
        audioRecorder = new AudioRecorder();
        instance = this;
        videoChatsHashMap = new HashMap<String, QBVideoChat>();
        // The factory gets whichever listener is held at creation; setQbVideoChatListener passes
        // on later ones.
        videoChatFactory = new QBVideoChatFactory(qbVideoChatListener);
        // The instance was just assigned, so this always logs false.
        Debugger.logConnection("QBVideoChatServiceCreated: " + (instance == null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    public static QBVideoChatService getService(){
        return instance;
    }

    public QBVideoChatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the running service through getService.
        return null;
    }

    public void setQBVideoChatListener(QBUser qbUser, OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;

        // Logs in only while the factory has no message listener and a user is given; otherwise
        // just the field above changes.
        if (!videoChatFactory.isAddedMsgListener() && qbUser != null) {
            Debugger.logConnection("setQBVideoChatListener");
            videoChatFactory.login(qbUser);
            setQbVideoChatListener(qbVideoChatListener);
        } else {
            return;
        }
    }

    public void setQbVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
        videoChatFactory.setQbVideoChatListener(qbVideoChatListener);
        audioRecorder.setAudioListenCallBack(qbVideoChatListener);

        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String key = entry.getKey();
            videoChatsHashMap.get(key).setQbVideoChatListener(qbVideoChatListener);
        }

    }

    public VideoChatConfig callUser(QBUser calleeUser, CallType callType, HashMap<String,String> userInfo){
        VideoChatConfig videoChatConfig;
        // If a chat with this opponent already exists, its config is reused instead of creating a
        // second call.
        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String key = entry.getKey();
            int id = videoChatsHashMap.get(key).getVideoChatConfig().getOpponentId();
            if (id == calleeUser.getId()) {
                videoChatConfig = videoChatsHashMap.get(key).getVideoChatConfig();
                return videoChatConfig;
            }
        }

        videoChatConfig = videoChatFactory.createVideoChat(calleeUser.getId(),
                callType, userInfo);
        return videoChatConfig;

    }

    public void startVideoChat(VideoChatConfig videoChatConfig) {
        // The recorder starts even when the session already exists and nothing else happens.
        audioRecorder.startAudioRecorder();
        Debugger.logConnection("START_VIDEO_CHAT");
        if ( videoChatsHashMap.get(videoChatConfig.getSessionId()) != null) {
            return;
        } else {
            Debugger.logConnection("create new videoChatObject");
            addNewVideoChat(videoChatConfig);
            videoChatsHashMap.get(videoChatConfig.getSessionId()).startVideoChat();
        }
    }

    /**
     * HashMap.put returns the previous value, null for a new session, so callers read the new chat
     * back from the map.
     */
    private QBVideoChat addNewVideoChat(VideoChatConfig videoChatConfig) {
        return videoChatsHashMap.put(videoChatConfig.getSessionId(), new QBVideoChat(videoChatConfig, qbVideoChatListener));
    }

    public void finishVideoChat(String sessionId) {
        // The recorder stops even when the session id is not in the map.
        audioRecorder.stopAudioRecorder();
        QBVideoChat qbVideoChat = videoChatsHashMap.get(sessionId);
        if (qbVideoChat != null) {
            Debugger.logConnection("finishVideoChatVideoChatService with sessionID="+sessionId);
            videoChatFactory.setSpeaking(false);
            // Removed before finishing, so sendData no longer sends to this chat.
            videoChatsHashMap.remove(sessionId);
            qbVideoChat.finishVideoChat();
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        videoChatsHashMap = null;
        audioRecorder.stopAudioRecorder();
        super.onDestroy();
        Debugger.logConnection("Destroy QBVideoChatService");
    }

    public void acceptCall(VideoChatConfig videoChatConfig) {
        if (videoChatsHashMap.get(videoChatConfig.getSessionId()) != null) {
            return;
        } else {
            // The UI gets the connecting state before the chat object is created.
            qbVideoChatListener.runOnVideoChatStateChangeUI(CallState.ON_START_CONNECTING, videoChatConfig);
            Debugger.logConnection("create new videoChatObject");
            addNewVideoChat(videoChatConfig);
            videoChatsHashMap.get(videoChatConfig.getSessionId()).acceptCall();
        }
    }

    public void rejectCall(VideoChatConfig videoChatConfig) {
        // The temporary chat is not put in the map, so it gets no media and is not finished by
        // finishVideoChat.
        QBVideoChat qbVideoChat = new QBVideoChat(videoChatConfig, qbVideoChatListener);
        qbVideoChat.rejectCall();
    }

    public void playAudio(final byte[] audioData) {
        audioRecorder.playAudio(audioData);
    }

    @Override
    protected void sendData(byte[] buffer, boolean isVideoData,  byte infoBit) {
        if (videoChatsHashMap.size() == 0) {
            return;
        }

        // Each chat gets the same buffer: video with its info bit, audio without it.
        for (String key : videoChatsHashMap.keySet()) {
            if (isVideoData) {
                videoChatsHashMap.get(key).sendVideoData(buffer, infoBit);
            } else {
                videoChatsHashMap.get(key).sendAudioData(buffer);
            }
        }

    }

    public int getVideoChatListSize() {
        return videoChatsHashMap.size();
    }

    public VideoChatConfig getActiveVideoChatConfig() {
        if (videoChatsHashMap.size() != 0) {
            // With several chats the HashMap order decides which one is returned; with none, an
            // empty config is returned.
            return videoChatsHashMap.values().iterator().next().getVideoChatConfig();
        } else {
            return new VideoChatConfig();
        }
    }

    public void startVideoChatWith(VideoChatConfig videoChatConfig) {
        QBVideoChat qbVideoChat = videoChatsHashMap.get(videoChatConfig.getSessionId());
        if (qbVideoChat != null) {
            qbVideoChat.startVideoChat();
            videoChatFactory.setSpeaking(true);
        }
        // The other sessions are finished and dropped from the map.
        for (Map.Entry<String, QBVideoChat> entry : videoChatsHashMap.entrySet()) {
            String key = entry.getKey();
            if (!videoChatConfig.getSessionId().equals(key)) {
                videoChatsHashMap.get(key).finishVideoChat();
            }
        }
        // Entries are finished inside the loop but removed only here, through the keySet view,
        // because removing them while iterating entrySet would throw
        // ConcurrentModificationException.
        videoChatsHashMap.keySet().retainAll(Collections.singleton(videoChatConfig.getSessionId()));
    }

    public boolean isExist(String sessionId) {
        QBVideoChat qbVideoChat = videoChatsHashMap.get(sessionId);
        if (qbVideoChat != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSpeaking() {
        return videoChatFactory.isSpeaking();
    }

    /**
     * Expects the session to be in the map.
     */
    public boolean isSuspendDataSend(String sessionId) {
        QBVideoChat qbVideoChat = videoChatsHashMap.get(sessionId);
        return qbVideoChat.isSuspendDataSend();
    }

    public void stopCalling(VideoChatConfig videoChatConfig) {
        // Removes through the iterator so entries can be dropped mid-loop. Only chats whose config
        // is not connected are finished and dropped; connected ones stay.
        synchronized (this) {
            Iterator it = videoChatsHashMap.entrySet().iterator();
            videoChatFactory.stopCalling(videoChatConfig);
            while (it.hasNext()) {
                String key = (String) ((Map.Entry) it.next()).getKey();
                QBVideoChat qbVideoChat = videoChatsHashMap.get(key);
                if (!qbVideoChat.getVideoChatConfig().isConnected()) {
                    qbVideoChat.finishVideoChat();
                    videoChatFactory.setSpeaking(false);
                    it.remove();
                }
            }
        }
    }
}
