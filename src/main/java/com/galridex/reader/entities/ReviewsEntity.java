/*
 * Holds one review as fixed at construction: the constructor sets every field once, and the class
 * has getters but no setters, so a review never changes afterwards.
 */
package com.galridex.reader.entities;

/** A course review: its author, rating, text and date, and whether it is the user's own, a verified buyer's or featured. */
public class ReviewsEntity {
    /**
     * The "" defaults are always overwritten by the constructor, so a null argument is stored as
     * null, not as "".
     */
    private String id = "";
    private String ownerName = "";
    private String profileImageUrl = "";
    private String reviewText = "";
    private String createdDate = "";
    private float rating;
    private boolean myReview;
    private boolean verifiedPurchase;
    private boolean featured;

    /**
     * Arguments are assigned in declaration order, and the three trailing booleans are easy to
     * swap by position: for example (…, 4.5f, false, true, false) gives a verified purchase that
     * is neither the user's own nor featured.
     */
    public ReviewsEntity(String id, String ownerName, String profileImageUrl, String reviewText, String createdDate, float rating,
                         boolean myReview, boolean verifiedPurchase, boolean featured) {
        this.id = id;
        this.ownerName = ownerName;
        this.profileImageUrl = profileImageUrl;
        this.reviewText = reviewText;
        this.createdDate = createdDate;
        this.rating = rating;
        this.myReview = myReview;
        this.verifiedPurchase = verifiedPurchase;
        this.featured = featured;
    }

    public String getId() { return id; }
    public String getOwnerName() { return ownerName; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public String getReviewTextm() { return reviewText; }
    public String getCreatedDate() { return createdDate; }
    public float getRating() { return rating; }
    public boolean isMyReview() { return myReview; }
    public boolean isVerifiedPurchase() { return verifiedPurchase; }
    public boolean isFeatured() { return featured; }
}
