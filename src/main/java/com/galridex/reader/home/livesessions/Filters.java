package com.galridex.reader.home.livesessions;

import java.util.List;

/** Live-session list filters on whether a session is past. */
public class Filters {
    private List<PastSession> pastSession;

    public List<PastSession> getPastSession() {
        return pastSession;
    }

    public void setPastSession(List<PastSession> pastSession) {
        this.pastSession = pastSession;
    }
}
