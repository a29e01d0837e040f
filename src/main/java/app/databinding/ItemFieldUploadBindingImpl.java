/*
 * Concrete binding for the upload-image field item. mapBindings fills a 6-slot array, and the
 * slots go to the superclass in its argument order. Slot 0 is kept as the root, and since nothing
 * is bound, the dirty flag is the only state.
 */
package app.databinding;

import com.galridex.reader.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;

public class ItemFieldUploadBindingImpl extends ItemFieldUploadBinding  {

    /**
     * Five child ids take slots 1 to 5, and slot 0 is the root, hence the array size 6 below.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_title_upload, 1);
        sViewsWithIds.put(R.id.frame_upload, 2);
        sViewsWithIds.put(R.id.iv_icon, 3);
        sViewsWithIds.put(R.id.iv_image, 4);
        sViewsWithIds.put(R.id.txt_error, 5);
    }
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;
    private long mDirtyFlags = -1L;

    public ItemFieldUploadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ItemFieldUploadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // For example, frame_upload is slot 2 and becomes frameUpload, while txt_title_upload is
        // slot 1 and is passed last.
        super(bindingComponent, root, 0
                , (com.google.android.material.card.MaterialCardView) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
        // The layout root must be a LinearLayoutCompat, or this cast fails.
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty, so hasPendingBindings stays true until executeBindings resets
        // the flag to 0.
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
