package us.zoom.sdk;

/** Stand-in for the Zoom meeting SDK (not the real SDK). */
public class ZoomSDKInitParams {
    public String jwtToken;
    public boolean enableLog;
    public int logSize;
    public String domain;
    public ZoomSDKRawDataMemoryMode videoRawDataMemoryMode;
}
