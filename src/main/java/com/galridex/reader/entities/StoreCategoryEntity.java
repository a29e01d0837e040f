package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/** A store category: its label, how many items it holds, its level and the filter query (with the trail of labels) that lists it. */
public class StoreCategoryEntity implements Serializable {
    private String title = "";
    private int count;
    private int level;
    private String queryData = "";
    private ArrayList<String> breadCrum = new ArrayList<>();
    /** The category's cover: that of its first course (id, cover version, default cover). */
    private String courseId;
    private Integer courseCoverVersion;
    private String defaultCover;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getQueryData() { return queryData; }
    public void setQueryData(String queryData) { this.queryData = queryData; }
    public ArrayList<String> getBreadCrum() { return breadCrum; }
    public void setBreadCrum(ArrayList<String> breadCrum) { this.breadCrum = breadCrum; }
    public String getCourseId() { return courseId; }
    public Integer getCourseCoverVersion() { return courseCoverVersion; }
    public String getDefaultCover() { return defaultCover; }
}
