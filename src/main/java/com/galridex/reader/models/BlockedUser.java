package com.galridex.reader.models;

/** A user this user has blocked: their id and name. */
public class BlockedUser {
    private String userId;
    private String name;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
