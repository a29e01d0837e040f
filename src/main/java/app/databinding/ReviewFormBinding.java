/*
 * Holds the review form's views as public final fields set once by a subclass: the review text
 * input, the star rating, the cancel and post buttons, a progress bar, the error text, and the two
 * layouts for rating entry and the submitted state.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;

public abstract class ReviewFormBinding extends ViewDataBinding {

    public final AppCompatEditText reviewEditText;
    public final RatingStarView ratingBar;
    public final MaterialButton cancelButton;
    public final LinearLayoutCompat ratingLayout;
    public final LinearLayoutCompat ratingSubmittedLayout;
    public final MaterialButton postReviewButton;
    public final ProgressBar progressBar;
    public final AppCompatTextView errorText;


    /**
     * Views must be passed in this order; the two LinearLayoutCompat and the two MaterialButton
     * parameters share types, so a swap would compile and bind the wrong view.
     */
    protected ReviewFormBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatEditText reviewEditText, RatingStarView ratingBar, MaterialButton cancelButton
            , LinearLayoutCompat ratingLayout, LinearLayoutCompat ratingSubmittedLayout, MaterialButton postReviewButton
            , ProgressBar progressBar, AppCompatTextView errorText
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.reviewEditText = reviewEditText;
        this.ratingBar = ratingBar;
        this.cancelButton = cancelButton;
        this.ratingLayout = ratingLayout;
        this.ratingSubmittedLayout = ratingSubmittedLayout;
        this.postReviewButton = postReviewButton;
        this.progressBar = progressBar;
        this.errorText = errorText;
    }

}
