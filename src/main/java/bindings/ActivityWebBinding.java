/*
 * Maps the web screen's layout onto ContentWebBinding's fields: a LinearLayoutCompat root with a
 * title, an AdvancedWebView and a ProgressBar. The public constructor scans four slots through
 * mapBindings, and the private one casts them into the superclass. invalidateAll starts the
 * dirty-flag cycle that executeBindings ends.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.delight.android.webview.AdvancedWebView;

import com.galridex.reader.R;

public class ActivityWebBinding extends ContentWebBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.txt_title, 1);
        // The webview id fills slot 2, which becomes ContentWebBinding.webView.
        sViewsWithIds.put(Ids.webview, 2);
        sViewsWithIds.put(Ids.progress, 3);
    }

    /**
     * Starts with every bit set, so hasPendingBindings() is true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    public ActivityWebBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 4, null, sViewsWithIds));
    }
    private ActivityWebBinding(DataBindingComponent root, View view, Object[] bindings) {
        // The root in slot 0 is passed first as llRoot; a view of another type in any slot fails
        // its cast here.
        super(root, view, 0
                , (LinearLayoutCompat) bindings[0]
                , (ProgressBar) bindings[3]
                , (AppCompatTextView) bindings[1]
                , (AdvancedWebView) bindings[2]
        );
        // Frees the root's tag and stores this binding on the root.
        this.llRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Narrows the flags from all bits set to 0x1 and schedules a rebind.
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

    /**
     * No observed fields exist, so changes never trigger a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
