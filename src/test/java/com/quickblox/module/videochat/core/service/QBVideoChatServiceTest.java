/*
 * Exercises the video chat service under Robolectric. Each test builds the service, takes the
 * instance the service exposes statically, and registers a listener for user 1 that records every
 * state change as "opponent:state". Results are checked through the recorded states, the service's
 * session count and lookups, and the connection lines that sessions write to the Android log, read
 * back through ShadowLog.
 */
package com.quickblox.module.videochat.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.Debugger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Video chat sessions through the service, on the QuickBlox stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QBVideoChatServiceTest {
    /**
     * The listener appends to this list in the order sessions report state changes, so the tests
     * read it by position or take its last entry.
     */
    private final List<String> states = new ArrayList<String>();
    private final OnQBVideoChatListener listener = new OnQBVideoChatListener() {
        @Override
        public void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig config) {
            states.add(config.getOpponentId() + ":" + state);
        }
    };
    private ServiceController<QBVideoChatService> controller;
    private QBVideoChatService service;

    @Before
    public void createService() {
        // create() runs the service's onCreate, and the tests expect getService to return that
        // same instance, which the first test checks against controller.get().
        controller = Robolectric.buildService(QBVideoChatService.class).create();
        service = QBVideoChatService.getService();
        // Logs in as user 1 and registers the listener before any test places a call.
        service.setQBVideoChatListener(new QBUser(1), listener);
    }

    private VideoChatConfig call(int user) {
        return service.callUser(new QBUser(user), CallType.VIDEO_AUDIO, new HashMap<String, String>());
    }

    /**
     * Counts the log lines under the Debugger tag that contain the text. Each session numbers its
     * own packets from 1, so a count of 1 for "packet 1" of a given session means exactly one such
     * line was written.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag(Debugger.TAG).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void callStartSendAcceptRejectFinishAndStop() {
        assertSame(controller.get(), service);
        VideoChatConfig toTwo = call(2);
        service.startVideoChat(toTwo);
        assertEquals("2:ON_CALLING", states.get(0));
        assertEquals(1, service.getVideoChatListSize());

        // An incoming call with a fixed session id, accepted without any earlier callUser for user
        // 3.
        VideoChatConfig fromThree = new VideoChatConfig("incoming-3", 3, CallType.AUDIO, new HashMap<String, String>());
        service.acceptCall(fromThree);
        // The test expects the service to report connecting first and connected second for an
        // accepted call.
        assertEquals("3:ON_START_CONNECTING", states.get(1));
        assertEquals("3:ON_CONNECTED", states.get(2));
        assertTrue(fromThree.isConnected());

        // The video buffer is expected to be logged for the calling session toTwo and the audio
        // buffer for the connected incoming-3 session.
        service.sendData(new byte[64], true, (byte) 0);
        service.sendData(new byte[16], false, (byte) 0);
        assertEquals(1, logged("session " + toTwo.getSessionId() + " video packet 1 (64 bytes)"));
        assertEquals(1, logged("session incoming-3 audio packet 1 (16 bytes)"));

        // Passes null user info, and a rejected call is expected to leave no stored session
        // behind.
        service.rejectCall(new VideoChatConfig("incoming-4", 4, CallType.AUDIO, null));
        assertEquals("4:ON_CALL_REJECTED", states.get(3));
        assertFalse(service.isExist("incoming-4"));

        service.stopCalling(toTwo);
        assertFalse(service.isExist(toTwo.getSessionId()));
        assertTrue(service.isExist("incoming-3"));

        service.finishVideoChat("incoming-3");
        assertEquals("3:ON_CALL_END", states.get(states.size() - 1));
        assertEquals(0, service.getVideoChatListSize());

        // Destroying the service is expected to clear the static instance, so getService returns
        // null afterwards.
        controller.destroy();
        assertNull(QBVideoChatService.getService());
    }

    @Test
    public void callingTheSameUserAgainGivesItsConfigBack() {
        VideoChatConfig first = call(2);
        service.startVideoChat(first);
        // Calling an opponent who already has a session returns that same config object, while a
        // different opponent gets a new session id from the factory's random UUID.
        assertSame(first, call(2));
        VideoChatConfig other = call(5);
        assertFalse(first.getSessionId().equals(other.getSessionId()));
    }

    @Test
    public void stopCallingEndsOnlyUnconnectedSessions() {
        VideoChatConfig ringing = call(2);
        service.startVideoChat(ringing);
        VideoChatConfig connected = new VideoChatConfig("incoming-3", 3, CallType.VIDEO_AUDIO, null);
        service.acceptCall(connected);
        // The ringing session ends with ON_CALL_END, and the connected session stays as the only
        // and active one.
        service.stopCalling(ringing);
        assertEquals(1, service.getVideoChatListSize());
        assertSame(connected, service.getActiveVideoChatConfig());
        assertEquals("2:ON_CALL_END", states.get(states.size() - 1));
    }

    @Test
    public void startingOneChatEndsAndDropsTheOthers() {
        VideoChatConfig first = call(2);
        service.startVideoChat(first);
        VideoChatConfig second = call(3);
        service.startVideoChat(second);
        // startVideoChatWith is expected to drop every other session, so calling user 2 again
        // gives a fresh session id.
        service.startVideoChatWith(second);
        assertFalse(service.isExist(first.getSessionId()));
        assertSame(second, service.getActiveVideoChatConfig());
        assertFalse(first.getSessionId().equals(call(2).getSessionId()));
    }

    @Test
    public void finishingAnUnknownSessionChangesNothing() {
        service.startVideoChat(call(2));
        int before = states.size();
        // With an unknown id, no listener event fires and the session count stays the same.
        service.finishVideoChat("no-such-session");
        assertEquals(1, service.getVideoChatListSize());
        assertEquals(before, states.size());
    }
}
