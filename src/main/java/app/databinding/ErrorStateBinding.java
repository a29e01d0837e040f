/*
 * Data-binding implementation for an error-state layout with a title, a description and a
 * try-again button, which it hands to ButtonTextsBinding. The constructor has mapBindings gather
 * the views into a four-slot array (the root plus three mapped IDs) and then marks the binding
 * dirty. With no variables and no observed fields, a rebind only clears the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.R;

public class ErrorStateBinding extends ButtonTextsBinding  {

    /**
     * Each ID maps to its slot in the mapBindings array. Slot 0 is reserved for the root, which is
     * why the entries start at 1.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 1);
        sViewsWithIds.put(R.id.txt_description, 2);
        sViewsWithIds.put(R.id.btn_try_again, 3);
    }

    /**
     * -1 marks the binding as pending before invalidateAll first runs. executeBindings sets it to
     * 0.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView0;

    public ErrorStateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root plus the three IDs in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ErrorStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass expects the button first, then the description (slot 2), then the title
        // (slot 1).
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Removes the tag mapBindings relied on, before setRootTag attaches this binding to the
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // With no variables, any id is accepted and nothing is kept.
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
