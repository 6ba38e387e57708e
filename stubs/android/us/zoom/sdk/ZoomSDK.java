package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Zoom meeting SDK (not the real SDK). initialize() checks the params and posts
 * the result to the listener on the main looper, like the real SDK's asynchronous callback.
 */
public class ZoomSDK {
    public static final int ZOOM_ERROR_SUCCESS = 0;
    public static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;

    private static ZoomSDK instance;

    private boolean initialized;
    private final MeetingService meetingService = new MeetingService();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) instance = new ZoomSDK();
        return instance;
    }

    /** Test hook: forgets the instance (and so its initialization and joins). */
    public static synchronized void reset() {
        instance = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean valid = params != null && !TextUtils.isEmpty(params.jwtToken) && !TextUtils.isEmpty(params.domain);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = valid;
            listener.onZoomSDKInitializeResult(valid ? ZOOM_ERROR_SUCCESS : ZOOM_ERROR_INVALID_ARGUMENTS, 0);
        });
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
