/*
 * Concrete binding for the change-password layout. Its constructor has mapBindings walk the
 * inflated tree and fill a 15-slot array using the id-to-slot table, then passes the slots to the
 * superclass in its field order. The layout has no bound variables or expressions, so the dirty
 * flag only records whether a rebind is pending, and executeBindings just clears it.
 */
package app.databinding;

import com.galridex.reader.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;

public class ChangePasswordBindingImpl extends ChangePasswordBinding  {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so ids
     * start at 1, and the array size 15 is 14 ids plus the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_close, 1);
        sViewsWithIds.put(R.id.txt_title, 2);
        sViewsWithIds.put(R.id.txt_current_password, 3);
        sViewsWithIds.put(R.id.current_password, 4);
        sViewsWithIds.put(R.id.txt_current_password_error, 5);
        sViewsWithIds.put(R.id.txt_new_password, 6);
        sViewsWithIds.put(R.id.new_password, 7);
        sViewsWithIds.put(R.id.txt_new_password_error, 8);
        sViewsWithIds.put(R.id.repeat_new_password, 9);
        sViewsWithIds.put(R.id.confirm_new_password, 10);
        sViewsWithIds.put(R.id.txt_repeat_new_password_error, 11);
        sViewsWithIds.put(R.id.button_layout, 12);
        sViewsWithIds.put(R.id.save_password_button, 13);
        sViewsWithIds.put(R.id.progress_bar, 14);
    }
    /**
     * Starts non-zero so that hasPendingBindings reports work before the first executeBindings;
     * any non-zero value means pending.
     */
    private long mDirtyFlags = -1L;

    public ChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    private ChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // Each cast must match the layout's view type, or construction fails with
        // ClassCastException. For example, slot 13 comes from save_password_button and becomes
        // savePasswordButton.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[12]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.EditText) bindings[10]
                , (android.widget.EditText) bindings[4]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.EditText) bindings[7]
                , (android.widget.ProgressBar) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatButton) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        // rootLayout is the inherited field filled from slot 0. Its tag is cleared, and setRootTag
        // stores this binding on the root view so it can be found from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Uses 2L where the other bindings here use 1L; only zero versus non-zero is ever
            // read.
            mDirtyFlags = 2L;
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
     * Reports any variable id as set without storing the value.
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
