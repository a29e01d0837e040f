/*
 * Holds one assessment as string fields with getters and setters. Every field starts non-null, so
 * a row can bind it before any setter runs. Counts, times, prices and the attempt flag are all
 * stored as text.
 */
package com.galridex.reader.entities;

/**
 * One assessment of a list (a package's assessments, the upcoming ones): its id, title, subject,
 * type ("practice" or "live"), time and question count, start time, and whether the learner has
 * attempted it ("true"/"false").
 */
public class AssessmentEntity {
    private String assessmentId = "";
    private String title = "";
    private String author = "";
    private String publisher = "";
    private String subject = "";
    private String type = "";
    private String thumbnailUrl = "";
    private String totalQuestionCount = "";
    private String totalTime = "";
    private String startTime = "";
    /**
     * Starts at "false", so an assessment whose data sets no attempt flag reads as not attempted.
     */
    private String isAttempted = "false";
    /**
     * Both prices start at "0", so an assessment with no price data reads as zero rather than
     * empty.
     */
    private String discount = "0";
    private String mrp = "0";

    public String getAssessmentId() { return assessmentId; }
    public void setAssessmentId(String assessmentId) { this.assessmentId = assessmentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getSubject() { return subject; }
    public String getType() { return type; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getTotalQuestionCount() { return totalQuestionCount; }
    public void setTotalQuestionCount(String totalQuestionCount) { this.totalQuestionCount = totalQuestionCount; }
    public String getTotalTime() { return totalTime; }
    public void setTotalTime(String totalTime) { this.totalTime = totalTime; }
    public String getStartTime() { return startTime; }
    public String getIsAttempted() { return isAttempted; }
    public void setIsAttempted(String isAttempted) { this.isAttempted = isAttempted; }
    public void setType(String type) { this.type = type; }
    public void setDiscount(String discount) { this.discount = discount; }
    public void setMrp(String mrp) { this.mrp = mrp; }
}
