/*
 * Concrete data binding for the filter sheet layout. It collects the apply-filters label, the
 * filter list, the progress bar and the cancel and apply buttons, and passes them to
 * FilterSheetBindingBase. mapBindings fills a six-slot array from the ID table, with the root in
 * slot 0. The constructor then casts the slots in the order the base constructor declares, and
 * finally invalidates everything. Because no variables or observed fields exist, executeBindings
 * does nothing but clear the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.R;

public class FilterSheetBinding extends FilterSheetBindingBase  {

    /**
     * Slot numbers 1 to 5 index the mapBindings array. Slot 0 belongs to the root, a
     * LinearLayoutCompat.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.apply_filters_label, 1);
        sViewsWithIds.put(R.id.rv_filters, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
        sViewsWithIds.put(R.id.btn_apply, 5);
    }

    /**
     * Non-zero until the first executeBindings, so hasPendingBindings reports true right after
     * construction.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView0;

    public FilterSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: five table entries plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private FilterSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes label, apply, cancel, progress bar, then list, which are slots 1, 5, 4, 3
        // and 2. Reordering the table requires changing these indexes too.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clearing the root tag set for mapBindings lets setRootTag mark the root with this
        // binding instead.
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
            // Nothing is bound, so any variable id is reported as set and ignored.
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
