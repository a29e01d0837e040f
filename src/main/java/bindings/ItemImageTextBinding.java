/*
 * Concrete ItemFilesBinding for a row whose root is a LinearLayoutCompat holding two images, a
 * title and a time. mapBindings fills five slots, the private constructor casts four of them into
 * ItemFilesBinding's fields, and the root is kept as mboundView0. invalidateAll sets up the usual
 * dirty-flag cycle, with nothing actually bound.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public class ItemImageTextBinding extends ItemFilesBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Id slots run image 1, icon 2, title 3, time 4; slot 0 is the root.
        sViewsWithIds.put(Ids.iv_image, 1);
        sViewsWithIds.put(Ids.iv_icon, 2);
        sViewsWithIds.put(Ids.txt_title, 3);
        sViewsWithIds.put(Ids.txt_time, 4);
    }
    // views
    @NonNull
    private final LinearLayoutCompat mboundView0;

    /**
     * Starts with every bit set, so hasPendingBindings() is true before the first executeBindings().
     */
    private long mDirtyFlags = -1L;

    public ItemImageTextBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 5, null, sViewsWithIds));
    }
    private ItemImageTextBinding(DataBindingComponent root, View view, Object[] bindings) {
        // Slots are passed as ivIcon 2, ivImage 1, txtTime 4, txtTitle 3, matching
        // ItemFilesBinding's parameter order.
        super(root, view, 0
                , (AppCompatImageView) bindings[2]
                , (AppCompatImageView) bindings[1]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[3]
        );
        // The root is held here because ItemFilesBinding has no root field; its tag is cleared
        // before this binding is stored on the view.
        this.mboundView0 = (LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * The dirty flags collapse to the single bit 0x1 and a rebind is requested.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports true while any flag bit remains and false only after executeBindings.
     */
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
     * No expressions are bound, so only the flags reset.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
