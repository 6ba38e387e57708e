package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in for the Zoom meeting SDK (not the real SDK)): "joins" a meeting by recording its params. */
public class MeetingService {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;

    private JoinMeetingParams lastJoined;

    /** 0 when meetingNo and displayName are given, else MEETING_ERROR_INVALID_ARGUMENTS. */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (params == null || TextUtils.isEmpty(params.meetingNo) || TextUtils.isEmpty(params.displayName)) {
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        lastJoined = params;
        return MEETING_ERROR_SUCCESS;
    }

    /** Params of the last successful join, or null. */
    public JoinMeetingParams getLastJoined() {
        return lastJoined;
    }
}
