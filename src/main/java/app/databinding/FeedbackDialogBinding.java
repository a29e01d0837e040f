package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;

/**
 * Base class for the feedback dialog layout. Each field is set once by the constructor and never
 * reassigned.
 */
public abstract class FeedbackDialogBinding extends ViewDataBinding {

    /**
     * The Rating star.
     */
    public final RatingStarView ratingStar;
    /**
     * The Submit button.
     */
    public final MaterialButton submitButton;
    /**
     * The Cancel button.
     */
    public final MaterialButton cancelButton;
    /**
     * The Feedback text.
     */
    public final AppCompatEditText feedbackText;
    /**
     * The First container.
     */
    public final LinearLayoutCompat firstContainer;
    /**
     * The Second container.
     */
    public final LinearLayoutCompat secondContainer;
    /**
     * The Title text.
     */
    public final AppCompatTextView titleText;

    /**
     * Views are matched to fields purely by argument position. i is the local observed-field count
     * passed to ViewDataBinding.
     */
    protected FeedbackDialogBinding(Object obj, View view, int i, RatingStarView ratingStarView, MaterialButton materialButton, MaterialButton materialButton2, AppCompatEditText appCompatEditText, LinearLayoutCompat linearLayoutCompat, LinearLayoutCompat linearLayoutCompat2, AppCompatTextView appCompatTextView) {
        super(obj, view, i);
        this.ratingStar = ratingStarView;
        this.submitButton = materialButton;
        this.cancelButton = materialButton2;
        this.feedbackText = appCompatEditText;
        this.firstContainer = linearLayoutCompat;
        this.secondContainer = linearLayoutCompat2;
        this.titleText = appCompatTextView;
    }
}
