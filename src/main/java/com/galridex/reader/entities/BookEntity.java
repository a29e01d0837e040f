/*
 * Describes one catalog item as a flat bean: private fields, each with a plain getter and setter
 * and no logic or checks between them. Text fields start as empty strings and rating starts as
 * "0", so a newly made entity reads without nulls. The exceptions are priceWithoutTax and
 * setupFee, which start null; numbers start at 0 and flags at false. Because it is Serializable,
 * passing it as an extra writes out everything it reaches, including the nested package courses
 * and variants. Java serialization therefore requires ProductVariantOld to be serializable as
 * well.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of the store or the library: an eBook, course, package, video or assessment, with its
 * prices (as the server formats them), counts and flags. It travels between screens as an extra.
 */
public class BookEntity implements Serializable {

    /**
     * bookId and title are public and also have accessors, so code can read or set them either
     * way; the getters only return these fields.
     */
    public String bookId = "";
    public String title = "";
    private String author = "";
    private String publisher = "";
    private String thumbnailUrl = "";
    private String description = "";
    private String subject = "";
    private String category = "";
    private String courseType = "";
    private String bookType = "";
    private String bookIdExist = "";
    private String webUrlId = "";
    /**
     * Prices, discount and the price label are kept as text, exactly as set. An empty string means
     * no value, and any arithmetic on them must parse them first.
     */
    private String price = "";
    private String mrp = "";
    private String discount = "";
    private String priceEndingLabel = "";
    /**
     * Unlike the other text fields these two have no initial value, so they stay null until a
     * setter runs, and their getters can return null.
     */
    private String priceWithoutTax;
    private String setupFee;
    private String totalQuestionCount = "";
    private String videoUrl = "";
    private String validityType = "";
    private String productType = "";
    private String instalmentPlanId = "";
    /**
     * The field and its accessors, getDonloadStatus and setDonloadStatus, share this spelling, so
     * callers must use it as written.
     */
    private String donloadStatus = "";
    /**
     * These three hold JSON as unparsed strings and start empty; nothing here checks that a value
     * is valid JSON.
     */
    private String bookJsonObject = "";
    private String courseTocItemsJsonArray = "";
    private String sampleSectionJsonArray = "";
    /**
     * Starts as the string "0", so an unrated item reads as a zero rating; totalRatings below
     * holds the number of ratings as an int.
     */
    private String rating = "0";
    private String finalGstRate = "";
    private String trialDays = "";
    private int totalRatings;
    private int userCount;
    private int discussionCount;
    /**
     * A separate number from the size of coursesPackage; setting one never changes the other.
     */
    private int coursesCountPackage;
    /** A package's courses, as the store lists them. */
    private ArrayList<BookEntity> coursesPackage = new ArrayList<>();
    private int liveClassCount;
    private int liveTestCount;
    private int courseProgress;
    private int videoDuration;
    private long instalmentValidTill;
    /**
     * Starts as an empty list, so the getter does not return null until setProductVariants is
     * given null.
     */
    private List<ProductVariantOld> productVariants = new ArrayList<>();
    /**
     * Every flag from here on starts false, so an item whose data never sets one reads as false.
     */
    private boolean allowOffLine;
    private boolean allowReview;
    private boolean availableForMarket;
    private boolean availableForMembership;
    private boolean availableOnAndroid;
    private boolean certificate;
    private boolean expired;
    private boolean freeTrial;
    private boolean hasPricingPlanV2;
    private boolean hidePackageRibbon;
    private boolean pricingPlanAdded;
    private boolean productVariant;
    private boolean sample;
    private boolean showValidity;
    private boolean singleClickCheckout;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookIdExist() {
        return bookIdExist;
    }

    public void setBookIdExist(String bookIdExist) {
        this.bookIdExist = bookIdExist;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public void setWebUrlId(String webUrlId) {
        this.webUrlId = webUrlId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPriceEndingLabel() {
        return priceEndingLabel;
    }

    public void setPriceEndingLabel(String priceEndingLabel) {
        this.priceEndingLabel = priceEndingLabel;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public String getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(String totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getValidityType() {
        return validityType;
    }

    public void setValidityType(String validityType) {
        this.validityType = validityType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getInstalmentPlanId() {
        return instalmentPlanId;
    }

    public void setInstalmentPlanId(String instalmentPlanId) {
        this.instalmentPlanId = instalmentPlanId;
    }

    public String getDonloadStatus() {
        return donloadStatus;
    }

    public void setDonloadStatus(String donloadStatus) {
        this.donloadStatus = donloadStatus;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }

    public void setBookJsonObject(String bookJsonObject) {
        this.bookJsonObject = bookJsonObject;
    }

    public String getCourseTocItemsJsonArray() {
        return courseTocItemsJsonArray;
    }

    public void setCourseTocItemsJsonArray(String courseTocItemsJsonArray) {
        this.courseTocItemsJsonArray = courseTocItemsJsonArray;
    }

    public String getSampleSectionJsonArray() {
        return sampleSectionJsonArray;
    }

    public void setSampleSectionJsonArray(String sampleSectionJsonArray) {
        this.sampleSectionJsonArray = sampleSectionJsonArray;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public void setTotalRatings(int totalRatings) {
        this.totalRatings = totalRatings;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    public void setDiscussionCount(int discussionCount) {
        this.discussionCount = discussionCount;
    }

    public int getCoursesCountPackage() {
        return coursesCountPackage;
    }

    /**
     * Returns the list itself, not a copy, and there is no setter, so callers fill or clear it in
     * place and this entity sees the change.
     */
    public ArrayList<BookEntity> getCoursesPackage() {
        return coursesPackage;
    }

    public void setCoursesCountPackage(int coursesCountPackage) {
        this.coursesCountPackage = coursesCountPackage;
    }

    public int getLiveClassCount() {
        return liveClassCount;
    }

    public void setLiveClassCount(int liveClassCount) {
        this.liveClassCount = liveClassCount;
    }

    public int getLiveTestCount() {
        return liveTestCount;
    }

    public void setLiveTestCount(int liveTestCount) {
        this.liveTestCount = liveTestCount;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getInstalmentValidTill() {
        return instalmentValidTill;
    }

    public void setInstalmentValidTill(long instalmentValidTill) {
        this.instalmentValidTill = instalmentValidTill;
    }

    public List<ProductVariantOld> getProductVariants() {
        return productVariants;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here; a null argument
     * is stored as null.
     */
    public void setProductVariants(List<ProductVariantOld> productVariants) {
        this.productVariants = productVariants;
    }

    public boolean isAllowOffLine() {
        return allowOffLine;
    }

    public void setAllowOffLine(boolean allowOffLine) {
        this.allowOffLine = allowOffLine;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public void setAllowReview(boolean allowReview) {
        this.allowReview = allowReview;
    }

    public boolean isAvailableForMarket() {
        return availableForMarket;
    }

    public void setAvailableForMarket(boolean availableForMarket) {
        this.availableForMarket = availableForMarket;
    }

    public boolean isAvailableForMembership() {
        return availableForMembership;
    }

    public void setAvailableForMembership(boolean availableForMembership) {
        this.availableForMembership = availableForMembership;
    }

    public boolean isAvailableOnAndroid() {
        return availableOnAndroid;
    }

    public void setAvailableOnAndroid(boolean availableOnAndroid) {
        this.availableOnAndroid = availableOnAndroid;
    }

    public boolean isCertificate() {
        return certificate;
    }

    public void setCertificate(boolean certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns only the stored flag; nothing here works out expiry from instalmentValidTill or the
     * validity fields.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Independent of trialDays, which is kept separately as text; setting one does not change the
     * other.
     */
    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }

    public boolean isHasPricingPlanV2() {
        return hasPricingPlanV2;
    }

    public void setHasPricingPlanV2(boolean hasPricingPlanV2) {
        this.hasPricingPlanV2 = hasPricingPlanV2;
    }

    public boolean isHidePackageRibbon() {
        return hidePackageRibbon;
    }

    public void setHidePackageRibbon(boolean hidePackageRibbon) {
        this.hidePackageRibbon = hidePackageRibbon;
    }

    public boolean isPricingPlanAdded() {
        return pricingPlanAdded;
    }

    public void setPricingPlanAdded(boolean pricingPlanAdded) {
        this.pricingPlanAdded = pricingPlanAdded;
    }

    /**
     * Independent of the productVariants list, so an entity can hold variants while this flag is
     * false, or the other way round.
     */
    public boolean isProductVariant() {
        return productVariant;
    }

    public void setProductVariant(boolean productVariant) {
        this.productVariant = productVariant;
    }

    /**
     * Independent of sampleSectionJsonArray; the flag and the sample JSON are each set separately.
     */
    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public boolean isShowValidity() {
        return showValidity;
    }

    public void setShowValidity(boolean showValidity) {
        this.showValidity = showValidity;
    }

    public boolean isSingleClickCheckout() {
        return singleClickCheckout;
    }

    public void setSingleClickCheckout(boolean singleClickCheckout) {
        this.singleClickCheckout = singleClickCheckout;
    }

    /**
     * These one-line accessors work like the ones above; finalGstRate and trialDays are strings
     * that start empty.
     */
    public String getFinalGstRate() { return finalGstRate; }
    public void setFinalGstRate(String finalGstRate) { this.finalGstRate = finalGstRate; }
    public String getTrialDays() { return trialDays; }
    public void setTrialDays(String trialDays) { this.trialDays = trialDays; }
}
