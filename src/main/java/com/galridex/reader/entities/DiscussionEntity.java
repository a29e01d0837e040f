/*
 * Holds one feed post for display and editing, with plain getters and setters and no checks. The
 * creation date can be given as ready text or as a Date, which the Date overload turns into a day
 * string; both land in the same String field. Comments are kept as a list of CommentsEntity, which
 * is Serializable too, so a whole post with its comments can be passed between screens.
 */
package com.galridex.reader.entities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** A post of the discussion feed: its author, text, picture, course item and comments. */
public class DiscussionEntity implements java.io.Serializable {
    private String feedId;
    private boolean pinned;
    private String postHtml;
    private String ownerId;
    private String profileImageUrl;
    private String name;
    private boolean isAdmin;
    private String createdDate;
    /**
     * Has no default, so this is null until setComments runs. getComments hands back the same list
     * object, so changes the caller makes to it show up in this post.
     */
    private ArrayList<CommentsEntity> comments;
    private String imgUrl;
    private int imgWidth;
    private int imgHeight;
    private String courseId;
    /**
     * Starts as "" so a post with no linked course item still yields non-null text.
     */
    private String courseItemTitle = "";
    private boolean blockedUser;

    public String getFeedId() { return feedId; }
    public void setFeedId(String feedId) { this.feedId = feedId; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public String getPostHtml() { return postHtml; }
    public void setPostHtml(String postHtml) { this.postHtml = postHtml; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isAdmin() { return isAdmin; }
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }

    /** A parsed date is kept as the day it fell on ("" when it didn't parse). */
    public void setCreatedDate(Date createdDate) {
        // A fresh formatter is built on each call, with month names in the device's default
        // locale. A bare null argument to setCreatedDate does not compile because both overloads
        // accept it; cast it to String or Date to choose one.
        this.createdDate = createdDate == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(createdDate);
    }

    public ArrayList<CommentsEntity> getComments() { return comments; }
    public void setComments(ArrayList<CommentsEntity> comments) { this.comments = comments; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getImgWidth() { return imgWidth; }
    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }
    public int getImgHeight() { return imgHeight; }
    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }
    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseItemTitle() { return courseItemTitle; }
    public void setCourseItemTitle(String courseItemTitle) { this.courseItemTitle = courseItemTitle; }
    public boolean isBlockedUser() { return blockedUser; }
    public void setBlockedUser(boolean blockedUser) { this.blockedUser = blockedUser; }
}
