/*
 * Concrete binding for the rating-and-review dialog layout, built on FeedbackDialogBinding.
 * mapBindings fills an 8-slot array covering the submitted and rating blocks, the rating bar,
 * review input, error text, and cancel and apply buttons, plus the root. The constructor passes
 * these to the superclass and keeps the root itself. With no bound variables, executeBindings only
 * clears the dirty flag.
 */
package app.databinding;

import com.galridex.reader.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;

public class RatingReviewBindingImpl extends FeedbackDialogBinding  {

    /**
     * Seven child ids use slots 1 to 7, and slot 0 is the root, so the array has 8 entries.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_rating_submitted, 1);
        sViewsWithIds.put(R.id.ll_rating, 2);
        sViewsWithIds.put(R.id.add_user_rating_bar, 3);
        sViewsWithIds.put(R.id.et_write_a_review, 4);
        sViewsWithIds.put(R.id.txt_error, 5);
        sViewsWithIds.put(R.id.btn_cancel, 6);
        sViewsWithIds.put(R.id.btn_apply, 7);
    }
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;
    private long mDirtyFlags = -1L;

    public RatingReviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private RatingReviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // Slots are passed in the superclass's argument order. For example, btn_apply is slot 7
        // and comes second, before btn_cancel at slot 6.
        super(bindingComponent, root, 0
                , (com.idlestar.ratingstar.RatingStarView) bindings[3]
                , (com.google.android.material.button.MaterialButton) bindings[7]
                , (com.google.android.material.button.MaterialButton) bindings[6]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[2]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        );
        // The layout root must be a LinearLayoutCompat, otherwise the cast throws.
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id without keeping the value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
