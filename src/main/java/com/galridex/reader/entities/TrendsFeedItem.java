package com.galridex.reader.entities;

/** A trending hashtag of the discussions and how many posts carry it. */
public class TrendsFeedItem {
    private String trendLabel = "";
    private int trendCount;

    public String getTrendLabel() { return trendLabel; }
    public int getTrendCount() { return trendCount; }
}
