/*
 * Connects an inflated blocked-users layout to ActivityBlockedUsersBinding. A static id map tells
 * mapBindings which slot each view goes into, and the constructor hands those views to the
 * superclass in its argument order. With no variables or observed fields, the dirty flag only
 * tracks whether the first binding pass has run.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

public class ActivityBlockedUsersBindingImpl extends ActivityBlockedUsersBinding {

    private static final SparseIntArray viewIdMap = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        // Slot numbers index objectArray in the constructor; slot 0 is reserved for the root view,
        // so the ids take slots 1 to 4.
        viewIdMap.put(IdRes.ll_empty, 1);
        viewIdMap.put(IdRes.back, 2);
        viewIdMap.put(IdRes.txt_title, 3);
        viewIdMap.put(IdRes.rv_blocked_users, 4);
    }

    public ActivityBlockedUsersBindingImpl(DataBindingComponent component, View view) {
        // Five slots means the root at 0 plus the four mapped ids.
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, null, viewIdMap));
    }

    private ActivityBlockedUsersBindingImpl(DataBindingComponent component, View view, Object[] objectArray) {
        // Slot 1 is an included layout, so it is wrapped with TitleRowBinding.bind, or passed as
        // null if mapBindings found no view for it.
        super(component, view, 0, (AppCompatImageView) objectArray[2], objectArray[1] != null ? TitleRowBinding.bind((View) objectArray[1]) : null, (RelativeLayout) objectArray[0], (RecyclerView) objectArray[4], (AppCompatTextView) objectArray[3]);
        rootLayout.setTag(null);
        setRootTag(view);
        // Setting the flag makes hasPendingBindings true until the first executeBindings clears
        // it.
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int i, Object object, int i2) {
        // No observed fields exist, so every change notification is ignored with false.
        switch (i) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }

    }

}
