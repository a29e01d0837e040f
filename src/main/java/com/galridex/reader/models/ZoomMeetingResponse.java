package com.galridex.reader.models;

/** How to join a live session's meeting (liveSessions/{id}/meeting): Zoom fields, or a real-time meeting token. */
public class ZoomMeetingResponse {
    private String url;
    private String meetingId;
    private String meetingPassword;
    private String jwtToken;
    private String sdkkey;
    private String sdksecret;
    private String dyteAuthToken;

    public String getUrl() { return url; }
    public String getMeetingId() { return meetingId; }
    public String getMeetingPassword() { return meetingPassword; }
    public String getJwtToken() { return jwtToken; }
    public String getSdkkey() { return sdkkey; }
    public String getSdksecret() { return sdksecret; }
    public String getDyteAuthToken() { return dyteAuthToken; }
}
