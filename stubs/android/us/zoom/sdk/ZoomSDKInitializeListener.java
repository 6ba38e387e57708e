package us.zoom.sdk;

/** Stand-in for the Zoom meeting SDK (not the real SDK). */
public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
