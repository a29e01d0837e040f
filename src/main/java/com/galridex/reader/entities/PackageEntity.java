/*
 * Holds one package's fields as strings, with plain getters and setters and no checks. Every field
 * starts with a value, "" for text and "0" for the counts, so a getter returns null only if a
 * caller passed null to its setter. Nothing here parses or computes, so comparing prices or adding
 * counts is left to callers.
 */
package com.galridex.reader.entities;

/** A store package: its details, prices, the JSON it came from and how many books, videos, assessments and courses it holds. */
public class PackageEntity {
    private String packageId = "";
    private String packageTitle = "";
    private String publisher = "";
    /**
     * Price, mrp and discount are text, so any arithmetic needs parsing first, and a "" value will
     * not parse as a number.
     */
    private String price = "";
    private String mrp = "";
    private String discount = "";
    private String description = "";
    private String thumbnailUrl = "";
    /**
     * Holds the package's source JSON as one string; nothing here reads or checks it.
     */
    private String packageObject = "";
    private String webUrlId = "";
    /**
     * Counts default to "0" rather than "", so Integer.parseInt on an unset count gives 0 instead
     * of throwing.
     */
    private String bookCount = "0";
    private String videoCount = "0";
    private String assessmentCount = "0";
    private String courseCount = "0";

    public String getPackageId() { return packageId; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public String getPackageTitle() { return packageTitle; }
    public void setPackageTitle(String packageTitle) { this.packageTitle = packageTitle; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getMrp() { return mrp; }
    public void setMrp(String mrp) { this.mrp = mrp; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getPackageObject() { return packageObject; }
    public void setPackageObject(String packageObject) { this.packageObject = packageObject; }
    public String getWebUrlId() { return webUrlId; }
    public void setWebUrlId(String webUrlId) { this.webUrlId = webUrlId; }
    public String getBookCount() { return bookCount; }
    public void setBookCount(String bookCount) { this.bookCount = bookCount; }
    public String getVideoCount() { return videoCount; }
    public void setVideoCount(String videoCount) { this.videoCount = videoCount; }
    public String getAssessmentCount() { return assessmentCount; }
    public void setAssessmentCount(String assessmentCount) { this.assessmentCount = assessmentCount; }
    public String getCourseCount() { return courseCount; }
    public void setCourseCount(String courseCount) { this.courseCount = courseCount; }
}
