/*
 * Concrete data binding for the timer layout. The public constructor uses mapBindings to gather
 * nine views into an array by the indexes in sViewsWithIds. The private constructor casts each
 * slot into a field of TimerBaseBinding. setViewModel only stores the model and no binding logic
 * reads it, so the dirty flag is the only state and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;
import app.catalog.LivePollViewModel;

public class TimerBinding extends TimerBaseBinding {
    /**
     * Filled once in the static block before any instance is created. It maps each layout id to
     * its index in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    // Non-zero while a rebind is pending.
    private long bitField0 = -1L;

    public TimerBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 9 covers indexes 0 to 8. sViewsWithIds fills 1 through 8, and index 0 is
        // passed to the base as rootLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private TimerBinding(DataBindingComponent bindingComponent, View root,
                         Object[] bindings) {
        // Slots are null-checked before their casts, so an absent view becomes a null field. Slot
        // 5 is cast directly; a null there still gives null, because casting null succeeds in
        // Java.
        super(bindingComponent, root, 0
                , bindings[8] != null ? (FrameLayout) bindings[8] : null
                , bindings[0] != null ? (ConstraintLayout) bindings[0] : null
                , bindings[1] != null ? (ConstraintLayout) bindings[1] : null
                        , (ComposeView) bindings[5]
                , bindings[6] != null ? (Group) bindings[6] : null
                , bindings[4] != null ? (TextView) bindings[4] : null
                , bindings[7] != null ? (ProgressBar) bindings[7] : null
                , bindings[2] != null ? (TextView) bindings[2] : null
                , bindings[3] != null ? (TextView) bindings[3] : null
        );
        // rootLayout comes from slot 0, and clearing its tag needs that slot to be filled.
        this.rootLayout.setTag(null);


        setRootTag(root);

        // Schedules the first binding pass, so hasPendingBindings stays true until executeBindings
        // has run.
        invalidateAll();

    }

    @Override
    public void setViewModel(@Nullable LivePollViewModel viewModel) {
        // No invalidation or rebind is requested, so storing the model changes no view by itself.
        this.viewModel = viewModel;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 (value 2) marks the pending pass. Any non-zero value, including the initial
            // -1, counts as pending.
            bitField0 = 0x2L;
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
        // No field is observed, so every change notification is ignored.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting to zero ends the pending state; nothing is written to the views.
            bitField0 = 0;
        }
    }
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clTimer, 1);
        sViewsWithIds.put(R.id.timer_label, 2);
        sViewsWithIds.put(R.id.timer_text, 3);
        sViewsWithIds.put(R.id.message_text, 4);
        sViewsWithIds.put(R.id.composeView, 5);
        sViewsWithIds.put(R.id.groupTimer, 6);
        sViewsWithIds.put(R.id.progressbar_meeting_room, 7);
        sViewsWithIds.put(R.id.clContainer, 8);
    }

}
