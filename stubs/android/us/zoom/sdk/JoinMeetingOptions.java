/*
 * Holds the option fields only: this stub's MeetingService ignores the options it is given, while
 * the Zoom SDK applies them to the meeting it joins.
 */
package us.zoom.sdk;

/** Stand-in for the Zoom meeting SDK (not the real SDK). */
public class JoinMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_invite;
    public boolean no_meeting_end_message;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_disconnect_audio;
    public boolean no_share;
    public int invite_options;
    public boolean no_video;
    public int meeting_views_options;
    public boolean no_meeting_error_message;
    public boolean no_audio;
}
