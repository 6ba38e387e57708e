/*
 * Holds the three values needed to join a live lesson's meeting: the signing token, the meeting
 * number and its password. They are set once in the constructor and read through getters, with no
 * setters.
 */
package com.lanvaria.ZoomSDK;

/**
 * The meeting of a live lesson, as the server gives it.
 */
public class ZoomMeetingParams {

    private String jwtToken;
    private String meetingNumber;
    private String meetingPassword;

    public ZoomMeetingParams(String jwtToken, String meetingNumber, String meetingPassword) {
        this.jwtToken = jwtToken;
        this.meetingNumber = meetingNumber;
        this.meetingPassword = meetingPassword;
    }

    public String getJWTToken() {
        return jwtToken;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }
}
