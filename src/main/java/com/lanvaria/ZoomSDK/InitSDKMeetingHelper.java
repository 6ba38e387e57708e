/*
 * Starts the Zoom SDK with the JWT from the meeting parameters and then joins that meeting under
 * the user's stored first and last name. initSDK keeps the activity and parameters in fields
 * because, when the SDK is not yet initialized, the join only happens later in
 * onZoomSDKInitializeResult. If the SDK is already initialized, initSDK joins at once. Both join
 * paths build the same parameters and take their options from ZoomMeetingOptionsHelper.
 */
package com.lanvaria.ZoomSDK;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanvaria.SharedPreferences.PreferencesUser;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;
import us.zoom.sdk.ZoomSDKRawDataMemoryMode;

/*
* Ayuda a iniciar el SDK de Zoom.
* */
public class InitSDKMeetingHelper implements ZoomSDKInitializeListener {
    private static InitSDKMeetingHelper mInitSDKMeetingHelper;

    public final String WEB_DOMAIN = "zoom.us";

    private ZoomSDK mZoomSDK;

    private ZoomMeetingParams zoomMeetingParams;

    private Activity activity;

    private final String TAG = "Zoom SDK";

    private InitSDKMeetingHelper() {
        mZoomSDK = ZoomSDK.getInstance();
    }

    /**
     * Builds and stores a new helper on every call, so callers should keep the returned instance
     * for the whole init-and-join sequence.
     */
    public static synchronized InitSDKMeetingHelper getInstance() {
        mInitSDKMeetingHelper = new InitSDKMeetingHelper();
        return mInitSDKMeetingHelper;
    }

    /**
     * Must run before the init callback, which reads the activity and meeting parameters stored
     * here.
     */
    public void initSDK(Activity activity, ZoomMeetingParams zoomMeetingParams) {
        this.activity = activity;
        this.zoomMeetingParams = zoomMeetingParams;
        mZoomSDK = ZoomSDK.getInstance();
        Context ctx = activity.getApplicationContext();

        // The branch decides whether joining waits for the asynchronous init result or happens
        // immediately.
        if(!mZoomSDK.isInitialized()) {
            ZoomSDKInitParams params = new ZoomSDKInitParams();
            params.jwtToken = zoomMeetingParams.getJWTToken();
            params.enableLog = true;
            params.logSize = 50;
            params.domain = WEB_DOMAIN;
            params.videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;

            // Passes this object as the listener, so the outcome arrives in
            // onZoomSDKInitializeResult.
            mZoomSDK.initialize(ctx, this, params);
        } else {
            PreferencesUser preferencesUser = new PreferencesUser(ctx);

            JoinMeetingOptions options = ZoomMeetingOptionsHelper.getJoinMeetingOptions();
            JoinMeetingParams params = new JoinMeetingParams();

            params.meetingNo = zoomMeetingParams.getMeetingNumber();
            params.password = zoomMeetingParams.getMeetingPassword();
            // Joins the two stored names with one space, giving "first last".
            String name = preferencesUser.getName() + " " + preferencesUser.getLastName();
            params.displayName = name;

            Toast.makeText(activity, "Entrando a la reunión", Toast.LENGTH_SHORT).show();
            mZoomSDK.getMeetingService().joinMeetingWithParams(ctx, params, options);
        }
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i(TAG, "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);

        // Zero means success; any other code only shows a toast, and no join is attempted.
        if(errorCode != 0) {
            Toast.makeText(activity, "Ocurrió un problema para iniciar Zoom", Toast.LENGTH_SHORT).show();
        } else {
            // Relies on the activity and zoomMeetingParams fields set by initSDK on this same
            // instance.
            Context ctx = activity.getApplicationContext();
            PreferencesUser preferencesUser = new PreferencesUser(ctx);
            JoinMeetingOptions options = ZoomMeetingOptionsHelper.getJoinMeetingOptions();
            JoinMeetingParams params = new JoinMeetingParams();
            params.meetingNo = zoomMeetingParams.getMeetingNumber();
            params.password = zoomMeetingParams.getMeetingPassword();
            String name = preferencesUser.getName() + " " + preferencesUser.getLastName();
            params.displayName = name;

            Toast.makeText(activity, "Entrando a la reunión", Toast.LENGTH_SHORT).show();
            mZoomSDK.getMeetingService().joinMeetingWithParams(ctx, params, options);
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        // Only logs the event; nothing re-authenticates here.
        Log.e(TAG, "onZoomAuthIdentityExpired in init");
    }
}
