/*
 * Binds a dialog layout holding a RecyclerTabLayout and an InfiniteViewPager to TabPagerBinding.
 * mapBindings fills three slots, and the tab layout and pager go to the superclass. The
 * LinearLayoutCompat root in slot 0 is kept here because TabPagerBinding has no field for it.
 * invalidateAll then marks the binding dirty until executeBindings clears it.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cc.cuichanghao.library.InfiniteViewPager;
import cc.cuichanghao.library.RecyclerTabLayout;

import com.galridex.reader.R;

public class DialogAllReactionsBindingImpl extends TabPagerBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.tab_layout, 1);
        sViewsWithIds.put(Ids.view_pager, 2);
    }
    // views
    @NonNull
    private final LinearLayoutCompat llRoot;

    /**
     * Starts with every bit set, so hasPendingBindings() is true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    /**
     * Three slots: the root plus the tab layout and the pager.
     */
    public DialogAllReactionsBindingImpl(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 3, null, sViewsWithIds));
    }
    private DialogAllReactionsBindingImpl(DataBindingComponent root, View view, Object[] bindings) {
        super(root, view, 0
                , (RecyclerTabLayout) bindings[1]
                , (InfiniteViewPager) bindings[2]
        );
        // Assigned after super because the superclass takes no root argument; the cast fails if
        // the layout root is not a LinearLayoutCompat.
        this.llRoot = (LinearLayoutCompat) bindings[0];
        this.llRoot.setTag(null);
        setRootTag(view);
        // Runs last, so the dirty flag and the rebind request follow full field setup.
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
     * Only clears the flags; the tab layout and pager get no bound values here.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
