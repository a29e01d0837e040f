/*
 * Concrete ItemLoaderBinding whose only view is its RelativeLayout root. mapBindings fills a
 * one-slot array, the root is kept and its tag cleared, and invalidateAll starts a dirty-flag
 * cycle that executeBindings ends without binding anything.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemLoaderRootBinding extends ItemLoaderBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // A null map means no views are looked up by id; only slot 0, the root, is filled.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * All bits stay set until the constructor's invalidateAll narrows them to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ItemLoaderRootBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 1, null, sViewsWithIds));
    }
    private ItemLoaderRootBinding(DataBindingComponent root, View view, Object[] bindings) {
        // ItemLoaderBinding takes no views, only the component, the root and a field count of 0.
        super(root, view, 0
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing to bind, so this only zeroes the flags.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
