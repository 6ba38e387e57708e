/*
 * Builds the fixed join options used for every meeting join: driving mode, invites, sharing and
 * audio disconnect are hidden, while the title bar, toolbar, phone dial options, video and audio
 * stay available.
 */
package com.lanvaria.ZoomSDK;

import us.zoom.sdk.JoinMeetingOptions;

public class ZoomMeetingOptionsHelper {
    /**
     * Returns a new options object on each call, so callers may change it without affecting later
     * joins.
     */
    public static JoinMeetingOptions getJoinMeetingOptions() {
        JoinMeetingOptions options = new JoinMeetingOptions();
        options.no_driving_mode = true;
        options.no_invite = true;
        options.no_meeting_end_message = false;
        options.no_titlebar = false;
        options.no_bottom_toolbar = false;
        options.no_dial_in_via_phone = false;
        options.no_dial_out_to_phone = false;
        options.no_disconnect_audio = true;
        options.no_share = true;
        options.invite_options = 0;
        options.no_video = false;
        options.meeting_views_options = 96;
        options.no_meeting_error_message = false;
        options.no_audio = false;
        return options;
    }
}
