/*
 * Data-binding implementation for a confirmation layout with title and subtitle texts, cancel and
 * delete buttons and a progress bar, which it passes up to ProgressButtonsBinding. The constructor
 * has mapBindings collect the view tree into a six-slot array, casts each slot to the type the
 * superclass expects, then marks everything dirty. The binding has no variables and no observed
 * fields, so executeBindings only clears the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.R;

public class DeleteConfirmBinding extends ProgressButtonsBinding  {

    /**
     * Maps each child view ID to its slot in the array built by mapBindings. Slot 0 holds the
     * root, so the five entries use slots 1 to 5.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 1);
        sViewsWithIds.put(R.id.txt_sub_title, 2);
        sViewsWithIds.put(R.id.btn_cancel, 3);
        sViewsWithIds.put(R.id.btn_delete, 4);
        sViewsWithIds.put(R.id.progress_bar, 5);
    }

    /**
     * Starts non-zero, so the binding already counts as pending. A value of 0 means nothing is
     * left to bind.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DeleteConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 6 is the five mapped IDs plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private DeleteConfirmBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the two buttons first, then the progress bar, then subtitle (slot
        // 2) and title (slot 1). The indexes here therefore do not follow table order.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.ProgressBar) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag, which mapBindings used while walking the tree. setRootTag then
        // records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings, which resets the flag to 0 and ends the pending
        // state.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist, so every id is reported as set and nothing is stored.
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
