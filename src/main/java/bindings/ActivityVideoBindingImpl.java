/*
 * Binds the video screen's four views, a VideoView, a ProgressBar and a MaterialCardView under a
 * RelativeLayout root, into VideoCardBinding. The public constructor maps them into a four-slot
 * array and the private one casts them and passes them up. invalidateAll then flags a rebind that
 * only clears mDirtyFlags.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

public class ActivityVideoBindingImpl extends VideoCardBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.videoView, 1);
        sViewsWithIds.put(Ids.progress_bar, 2);
        // The ib_close id lands in slot 3, which the constructor casts to MaterialCardView and
        // passes as card, so the view with this id must be a MaterialCardView.
        sViewsWithIds.put(Ids.ib_close, 3);
    }

    /**
     * Starts with every bit set, so hasPendingBindings() is true until executeBindings() runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityVideoBindingImpl(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 4, null, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(DataBindingComponent root, View view, Object[] bindings) {
        // Slot order differs from parameter order: card is slot 3, progress slot 2, the root slot
        // 0 and the video slot 1.
        super(root, view, 0
                , (MaterialCardView) bindings[3]
                , (ProgressBar) bindings[2]
                , (RelativeLayout) bindings[0]
                , (VideoView) bindings[1]
        );
        // Clears the root's tag, then records this binding on the root view.
        this.rlRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit 0x1 and requests a rebind.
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
     * With nothing to bind, this only zeroes the flags, so hasPendingBindings turns false.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
