/*
 * Connects the pinned-messages screen's six views to the public fields of
 * PinnedMessagesLayoutBinding. mapBindings fills a six-slot array, the private constructor casts
 * each slot into place, and invalidateAll marks the binding dirty. With no variables or observed
 * fields, executeBindings only clears the flag.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

public class ActivityPinnedMessagesBinding extends PinnedMessagesLayoutBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is left for the RelativeLayout root, so mapped ids start at 1.
        sViewsWithIds.put(Ids.ll_top, 1);
        sViewsWithIds.put(Ids.ib_back, 2);
        sViewsWithIds.put(Ids.txt_title, 3);
        sViewsWithIds.put(Ids.txt_subtitle, 4);
        sViewsWithIds.put(Ids.rv_pinned_messages, 5);
    }

    /**
     * Starts with every bit set, so hasPendingBindings() is true until executeBindings() runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityPinnedMessagesBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        // Six slots: the root plus the five ids in sViewsWithIds.
        this(root, view, ViewDataBinding.mapBindings(root, view, 6, null, sViewsWithIds));
    }
    private ActivityPinnedMessagesBinding(DataBindingComponent root, View view, Object[] bindings) {
        // Casts are passed in superclass parameter order: the back button comes from slot 2, and
        // the subtitle from slot 4 comes before the title from slot 3.
        super(root, view, 0
                , (AppCompatImageButton) bindings[2]
                , (LinearLayoutCompat) bindings[1]
                , (RelativeLayout) bindings[0]
                , (RecyclerView) bindings[5]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[3]
        );
        // Clears the tag on the root, the one view not in sViewsWithIds, then records this binding
        // on the root view.
        this.rlRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True for any nonzero flags; false only after executeBindings.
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
     * Nothing is bound, so this only resets the flags to zero.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
