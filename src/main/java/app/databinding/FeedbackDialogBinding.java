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
     * Views are matched to fields purely by argument position. _localFieldCount is the local observed-field count
     * passed to ViewDataBinding.
     */
    protected FeedbackDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, RatingStarView ratingStar, MaterialButton submitButton, MaterialButton cancelButton, AppCompatEditText feedbackText, LinearLayoutCompat firstContainer, LinearLayoutCompat secondContainer, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ratingStar = ratingStar;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
        this.feedbackText = feedbackText;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.titleText = titleText;
    }
}
