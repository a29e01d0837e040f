/*
 * Concrete binding for the radio-group field item, built on ItemFieldRadioGroupBinding.
 * mapBindings fills a 4-slot array from the title, radio group and error text ids plus the root.
 * The slots are passed to the superclass, and the root is kept in radioRoot. No variables are
 * bound, so only the pending flag changes.
 */
package app.databinding;

import com.galridex.reader.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;

public class RadioSelectionBinding extends ItemFieldRadioGroupBinding  {

    /**
     * Three ids use slots 1 to 3, leaving slot 0 for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_title_radio, 1);
        sViewsWithIds.put(R.id.radio_group, 2);
        sViewsWithIds.put(R.id.txt_error, 3);
    }
    private final androidx.appcompat.widget.LinearLayoutCompat radioRoot;
    private long mDirtyFlags = -1L;

    public RadioSelectionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private RadioSelectionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // Slots go in the superclass's argument order: 2 (radio group), then 3 (error text), then
        // 1 (title).
        super(bindingComponent, root, 0
                , (android.widget.RadioGroup) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
        this.radioRoot = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to the root view.
        this.radioRoot.setTag(null);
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
