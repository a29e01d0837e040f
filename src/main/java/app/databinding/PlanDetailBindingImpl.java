/*
 * Implements AbstractCourseExpiredBinding for a plan-detail layout. A static id map assigns five
 * views to slots 1 to 5, with the root in slot 0, and the constructor passes them to the
 * superclass in its own argument order. No observed data exists, so executeBindings only resets
 * the dirty flag.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

import com.google.android.material.button.MaterialButton;

public class PlanDetailBindingImpl extends AbstractCourseExpiredBinding {

    private static final SparseIntArray viewIdMap = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        // Each number is an index into objectArray at the super call; for example, btn_enroll_now
        // is slot 5 and becomes the MaterialButton argument.
        viewIdMap.put(IdRes.plan_name_textview, 1);
        viewIdMap.put(IdRes.ib_close, 2);
        viewIdMap.put(IdRes.tvDescription, 3);
        viewIdMap.put(IdRes.frame_bottom, 4);
        viewIdMap.put(IdRes.btn_enroll_now, 5);
    }

    public PlanDetailBindingImpl(DataBindingComponent component, View view) {
        // Six slots covers the root at index 0 plus the five mapped ids.
        this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, viewIdMap));
    }

    private PlanDetailBindingImpl(DataBindingComponent component, View view, Object[] objectArray) {
        super(component, view, 0, (MaterialButton) objectArray[5], (FrameLayout) objectArray[4], (AppCompatImageButton) objectArray[2], (AppCompatTextView) objectArray[1], (RelativeLayout) objectArray[0], (TextView) objectArray[3]);
        // relativeLayout is the superclass field filled from slot 0, the root.
        relativeLayout.setTag(null);
        setRootTag(view);
        // One flag bit is enough because there is nothing to bind beyond the first pass.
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
        // No fields are observed, so every change notification returns false.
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
