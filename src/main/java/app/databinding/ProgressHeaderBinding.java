/*
 * Data binding for a header with a progress area, back button, title and subtitle texts, and a
 * bottom area with submit and skip views. The public constructor asks mapBindings to walk the root
 * and collect nine views into an array indexed by the numbers in sViewsWithIds. The private
 * constructor casts each slot and hands it to BaseBinding. The binding has no variables or
 * observed fields, so invalidateAll, hasPendingBindings and executeBindings only set, test and
 * clear a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

import com.google.android.material.button.MaterialButton;

public class ProgressHeaderBinding extends BaseBinding {
    /**
     * Maps each view id to its slot index in the bindings array. The static block fills it before
     * any constructor can read it.
     */
    private static final SparseIntArray sViewsWithIds;

    // Non-zero while a rebind is pending.
    private long bitField0 = -1L;

    public ProgressHeaderBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array. sViewsWithIds fills slots 1 to 8, and slot 0 is the
        // one entry it does not list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ProgressHeaderBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // Each slot is null-checked before its cast, so a view absent from the layout reaches
        // BaseBinding as null instead of failing here. Slot 1 is wrapped through
        // ProgressBinding.bind rather than cast.
        super(bindingComponent, root, 0
                , bindings[7] != null ? (MaterialButton) bindings[7] : null
                , bindings[2] != null ? (AppCompatImageButton) bindings[2] : null
                , bindings[6] != null ? (LinearLayoutCompat) bindings[6] : null
                , bindings[5] != null ? (LinearLayoutCompat) bindings[5] : null
                , bindings[0] != null ? (RelativeLayout) bindings[0] : null
                , bindings[1] != null ? ProgressBinding.bind((View) bindings[1]) : null
                , bindings[8] != null ? (AppCompatTextView) bindings[8] : null
                , bindings[4] != null ? (AppCompatTextView) bindings[4] : null
                , bindings[3] != null ? (AppCompatTextView) bindings[3] : null
        );
        // Clears the tag on rlMain. This dereference requires slot 0 to hold a view.
        this.rlMain.setTag(null);


        setRootTag(root);

        // Marks the binding dirty and schedules a rebind, so a binding pass is pending from the
        // moment of construction.
        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used, since the binding has nothing else to track.
            bitField0 = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (bitField0 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so every change notification is ignored and reports
        // false.
        switch (localFieldId) {
            default:
                return false;
        }
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag under the lock is the whole binding pass; no view values are set
            // here.
            bitField0 = 0;
        }

    }
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_progress, 1);
        sViewsWithIds.put(R.id.ib_back, 2);
        sViewsWithIds.put(R.id.txt_title, 3);
        sViewsWithIds.put(R.id.txt_sub_title, 4);
        sViewsWithIds.put(R.id.ll_main, 5);
        sViewsWithIds.put(R.id.ll_bottom, 6);
        sViewsWithIds.put(R.id.btn_submit, 7);
        sViewsWithIds.put(R.id.txt_skip, 8);
    }

}
