package com.galridex.reader.home.livesessions;

import java.util.List;

/** Live-session list filters on whether a session is happening now. */
public class Filters2 {
    private List<HappeningNow> happeningNow;

    public List<HappeningNow> getHappeningNow() {
        return happeningNow;
    }

    public void setHappeningNow(List<HappeningNow> happeningNow) {
        this.happeningNow = happeningNow;
    }
}
