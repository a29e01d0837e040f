package com.galridex.reader.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A bookmark in a course's document: its page, note, the item it marks and when it was made. */
public class BookmarkEntity {
    private String id;
    private String courseId;
    private String itemTitle;
    private String notes;
    private int pageNumber;
    private Date createdDate;
    private String thumbnailUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public int getPageNumber() { return pageNumber; }
    public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }

    /** The day the bookmark was made, as the list shows it ("" when unknown). */
    public String getCreatedDate() {
        return createdDate == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(createdDate);
    }

    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
