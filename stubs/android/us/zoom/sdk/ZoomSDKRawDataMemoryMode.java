package us.zoom.sdk;

/** Stand-in for the Zoom meeting SDK (not the real SDK). */
public enum ZoomSDKRawDataMemoryMode {
    ZoomSDKRawDataMemoryModeStack,
    ZoomSDKRawDataMemoryModeHeap
}
