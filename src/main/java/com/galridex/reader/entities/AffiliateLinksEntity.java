package com.galridex.reader.entities;

/** One affiliate link or code of the user: the course it is for, its title, cover and link text. */
public class AffiliateLinksEntity {
    private String courseId;
    private String title;
    private String link;
    private String thumbnailUrl;

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
