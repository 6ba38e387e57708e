package us.zoom.sdk;

/** Stand-in for the Zoom meeting SDK (not the real SDK). */
public class JoinMeetingParams {
    public String meetingNo;
    public String password;
    public String displayName;
}
