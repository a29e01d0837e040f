/*
 * Describes one table-of-contents entry as mostly read-only state. Download status, download
 * progress, completion and the sequence lock have setters, so the list can update them in place.
 * String fields start as "" and downloadStatus as "NONE", so an entry with no data still gives
 * non-null text, while testStatus has no default and is null until set. getResourceId maps the
 * type string to the drawable for the row's icon.
 */
package com.galridex.reader.entities;

import com.galridex.reader.R;

/**
 * One entry of a course's table of contents (a section or an item): what it is, its state for the
 * learner (completed, locked, new, prerequisite) and its download and video progress.
 */
public class CourseTocItem implements java.io.Serializable {
    private String id = "";
    private String title = "";
    private String subTitle = "";
    private String type = "";
    private String parentName = "";
    /**
     * Unlike the other text fields this one starts as null, so check it before calling methods on
     * it.
     */
    private String testStatus;
    private String videoType = "";
    private String activityDataJson = "";
    /**
     * Starts as "NONE"; setDownloadStatus accepts any string and checks it against no fixed set.
     */
    private String downloadStatus = "NONE";
    private int downloadProgress;
    private int videoDuration;
    private long videoSeekPosition;
    private boolean completed;
    private boolean locked;
    private boolean locked2;
    private boolean newItem;
    private boolean prerequisite;
    private boolean showDownloadIcon;
    private boolean forceVideoCompletion;
    private boolean happeningSoon;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getSubTitle() { return subTitle; }
    public String getType() { return type; }
    public String getParentName() { return parentName; }
    /** The icon of the item's type; none for a label (a section's heading). */
    public int getResourceId() {
        // The match is exact and case-sensitive: "video" gives the video icon but "Video" gives 0.
        // Types that share a case share an icon, so "liveclassrecording" falls through to the live
        // class icon and "livetest" to the quiz icon. A null type would throw a
        // NullPointerException here, while the "" default matches no case and returns 0.
        switch (type) {
            case "video": return R.drawable.ic_chapter_video;
            case "audio": return R.drawable.ic_chapter_audio;
            case "pdf": return R.drawable.ic_chapter_pdf;
            case "article": return R.drawable.ic_article_new;
            case "link": return R.drawable.ic_chapter_link;
            case "file": return R.drawable.ic_chapter_file;
            case "scorm": return R.drawable.ic_chapter_scorm;
            case "activity":
            case "form": return R.drawable.ic_chapter_form;
            case "assignment": return R.drawable.ic_chapter_assignment;
            case "liveclass":
            case "liveclassrecording": return R.drawable.ic_chapter_live_class;
            case "assessment":
            case "livetest": return R.drawable.ic_chapter_quiz;
            case "startdiscussion":
            case "replydiscussion": return R.drawable.ic_chapter_discussion;
            default: return 0;
        }
    }
    public String getTestStatus() { return testStatus; }
    public String getVideoType() { return videoType; }
    public String getActivityDataJson() { return activityDataJson; }
    public String getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(String downloadStatus) { this.downloadStatus = downloadStatus; }
    public int getDownloadProgress() { return downloadProgress; }
    /**
     * No range is enforced, so callers decide what the number means and keep it within bounds.
     */
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public int getVideoDuration() { return videoDuration; }
    public long getVideoSeekPosition() { return videoSeekPosition; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    /**
     * Has no setter, unlike isLocked2, so it keeps whatever value the entry was created with.
     */
    public boolean isLocked() { return locked; }
    /** Locked by the course's sequence (an earlier item not yet completed), as the table of contents works it out. */
    public boolean isLocked2() { return locked2; }
    public void setLocked2(boolean locked2) { this.locked2 = locked2; }
    public boolean isNewItem() { return newItem; }
    public boolean isPrerequisite() { return prerequisite; }
    public boolean isShowDownloadIcon() { return showDownloadIcon; }
    public boolean isForceVideoCompletion() { return forceVideoCompletion; }
    public boolean isHappeningSoon() { return happeningSoon; }
}
