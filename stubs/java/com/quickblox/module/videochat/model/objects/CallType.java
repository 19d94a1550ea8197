// Stand-in for the QuickBlox SDK's call types (the SDK is served by no registry).
package com.quickblox.module.videochat.model.objects;

public enum CallType {
    VIDEO_AUDIO, AUDIO
}
