/*
 * Concrete ItemBinding for a message row: a LinearLayoutCompat root holding one text view. The
 * public constructor maps two slots, and the private one hands the text view to the superclass and
 * keeps the root. invalidateAll starts the dirty-flag cycle that executeBindings ends without
 * binding any value.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public class MessageItemBinding extends ItemBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // txt_message is the only id looked up; it fills slot 1.
        sViewsWithIds.put(Ids.txt_message, 1);
    }
    // views
    @NonNull
    private final LinearLayoutCompat mboundView0;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before invalidateAll first runs.
     */
    private long mDirtyFlags = -1L;

    public MessageItemBinding(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 2, null, sViewsWithIds));
    }
    private MessageItemBinding(DataBindingComponent root, View view, Object[] bindings) {
        // The superclass receives only the text view from slot 1.
        super(root, view, 0
                , (AppCompatTextView) bindings[1]
        );
        // The root is kept locally, its tag is cleared, and then this binding is stored on the
        // view.
        this.mboundView0 = (LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Narrows the flags to 0x1 and schedules a rebind.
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
     * No observed fields exist, so this always reports that nothing changed.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only zeroes the flags, after which hasPendingBindings returns false.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
