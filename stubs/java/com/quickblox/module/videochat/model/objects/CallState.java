// Stand-in for the QuickBlox SDK's call states (the SDK is served by no registry): the states the
// stand-in chats report to the listener.
package com.quickblox.module.videochat.model.objects;

public enum CallState {
    ON_CALLING, ON_START_CONNECTING, ON_CONNECTED, ON_CALL_REJECTED, ON_CALL_END
}
