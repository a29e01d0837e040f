/*
 * Concrete ZoomImageBinding for a LinearLayout root wrapping one ZoomImageView. mapBindings fills
 * two slots, the image goes to the superclass as zoomImage and the root is kept here.
 * invalidateAll marks the binding dirty until executeBindings clears it.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.community.activities.ZoomImageView;

import com.galridex.reader.R;

public class ItemZoomImageBinding extends ZoomImageBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The view with id iv_image fills slot 1 and must be a ZoomImageView for the constructor's
        // cast.
        sViewsWithIds.put(Ids.iv_image, 1);
    }
    // views
    @NonNull
    private final LinearLayout llRoot;

    /**
     * Starts with every bit set, so hasPendingBindings() is true before the first executeBindings().
     */
    private long mDirtyFlags = -1L;

    public ItemZoomImageBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 2, null, sViewsWithIds));
    }
    private ItemZoomImageBinding(DataBindingComponent root, View view, Object[] bindings) {
        super(root, view, 0
                , (ZoomImageView) bindings[1]
        );
        // Slot 0 is the root; ZoomImageBinding has no root field, so this class keeps it.
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Sets the flags to 0x1 and requests a rebind.
     */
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
     * Only resets the flags; the zoom image is given no values here.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
