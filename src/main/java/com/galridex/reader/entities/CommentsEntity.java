/*
 * Holds one comment's fields for display, with plain getters and setters and no checks on any
 * value. The time can be given either as text already in display form or as a Date, which
 * setTime(Date) turns into a day string. Both overloads write the same String field, so getTime
 * returns text either way. Being Serializable, a comment can be passed whole between screens.
 */
package com.galridex.reader.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A comment on a discussion post: its author, text, picture and time. */
public class CommentsEntity implements java.io.Serializable {
    private String commentId;
    private String commentHtml;
    private String name;
    private boolean isAdmin;
    private String userId;
    private String profileUrl;
    /**
     * Holds whatever text the last setTime call left: the raw string as given, or the formatted
     * day from a Date.
     */
    private String time;
    private String imgUrl;
    private int imgWidth;
    private int imgHeight;
    private boolean blockedUser;

    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getCommentHtml() { return commentHtml; }
    public void setCommentHtml(String commentHtml) { this.commentHtml = commentHtml; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isAdmin() { return isAdmin; }
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getProfileUrl() { return profileUrl; }
    public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    /** A parsed time is kept as the day it fell on ("" when it didn't parse). */
    public void setTime(Date time) {
        // A new formatter is built on each call, and month names follow the device's default
        // locale, so the same Date can read differently on two devices. Passing a bare null to
        // setTime does not compile because both overloads accept it; cast it to String or Date to
        // choose one.
        this.time = time == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(time);
    }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getImgWidth() { return imgWidth; }
    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }
    public int getImgHeight() { return imgHeight; }
    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }
    public boolean isBlockedUser() { return blockedUser; }
    public void setBlockedUser(boolean blockedUser) { this.blockedUser = blockedUser; }
}
