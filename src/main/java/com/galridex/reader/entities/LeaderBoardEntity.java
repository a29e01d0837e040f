/*
 * Holds one leaderboard row as four plain fields with getters and setters and no checks.
 */
package com.galridex.reader.entities;

/** One row of a test's leaderboard (LeaderBoardActivity): the student, marks as shown, rank and picture. */
public class LeaderBoardEntity {
    private String name = "";
    /**
     * Marks are kept as text, so they are shown as given and never computed here; the field starts
     * as "".
     */
    private String marksObtainer = "";
    /**
     * An int that reads 0 until setRank runs.
     */
    private int rank;
    private String profileImageUrl = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarksObtainer() {
        return marksObtainer;
    }

    public void setMarksObtainer(String marksObtainer) {
        this.marksObtainer = marksObtainer;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
}
