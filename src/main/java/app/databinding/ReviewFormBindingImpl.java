/*
 * Builds the review form binding from an inflated relative-layout root. The id map gives eight
 * views slots 1 to 8, mapBindings fills a nine-slot array, and the constructor casts each slot to
 * the parent's field. No expressions are bound, so the dirty flags only mark that one empty rebind
 * is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;

import com.galridex.reader.R;

public class ReviewFormBindingImpl extends ReviewFormBinding {

    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.ll_rating_submitted, 1);
        viewIdMap.put(R.id.ll_rating, 2);
        viewIdMap.put(R.id.add_user_rating_bar, 3);
        viewIdMap.put(R.id.add_review_edit_text, 4);
        viewIdMap.put(R.id.txt_error, 5);
        viewIdMap.put(R.id.btn_cancel, 6);
        viewIdMap.put(R.id.post_review_button, 7);
        viewIdMap.put(R.id.progress_bar, 8);
    }

    private final RelativeLayout rootLayout;

    private long dirtyFlags = -1;

    public ReviewFormBindingImpl( DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root at 0 and the eight mapped ids.
        this( bindingComponent, root,
                ViewDataBinding.mapBindings( bindingComponent, root, 9, null, viewIdMap )
        );
    }

    private ReviewFormBindingImpl( DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the parent's parameters, not the slots: reviewEditText is slot 4
        // (add_review_edit_text), ratingBar is 3, cancelButton 6, ratingLayout 2 and
        // ratingSubmittedLayout 1.
        super(bindingComponent, root, 0
                , (AppCompatEditText) bindings[4], (RatingStarView) bindings[3], (MaterialButton) bindings[6]
                , (LinearLayoutCompat) bindings[2], (LinearLayoutCompat) bindings[1], (MaterialButton) bindings[7]
                , (ProgressBar) bindings[8], (AppCompatTextView) bindings[5]

        );

        // The root is cast to RelativeLayout, so the layout's root must stay that type or this
        // cast throws.
        this.rootLayout = (RelativeLayout) bindings[0];

        this.rootLayout.setTag(null);
        setRootTag(root);

        // Invalidate to execute the first executeBindings
        initDirtyFlags();
    }

    public void initDirtyFlags() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        initDirtyFlags();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused, since nothing in this binding reads one.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId,
                                    Object object, int fieldId) {
        // With zero observable fields, nothing ever reports a change.
        return false;
    }
}
