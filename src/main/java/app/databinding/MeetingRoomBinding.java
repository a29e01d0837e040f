/*
 * Concrete data binding for the meeting room layout. mapBindings collects eleven mapped views plus
 * the root into a twelve-slot array, and the constructor hands them to MeetingRoomBindingBase in
 * its declared parameter order. The root in slot 0 becomes the base's rootLayout, so no separate
 * root field is kept here. There are no variables or observed fields, so each rebind only resets
 * the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.R;

public class MeetingRoomBinding extends MeetingRoomBindingBase  {

    /**
     * Each ID sits at the slot mapBindings fills for it. Slot 0 is the root, so the eleven entries
     * run from 1 to 11.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clTimer, 1);
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(R.id.thumbnail, 3);
        sViewsWithIds.put(R.id.timer_label, 4);
        sViewsWithIds.put(R.id.timer_text, 5);
        sViewsWithIds.put(R.id.message_text, 6);
        sViewsWithIds.put(R.id.composeView, 7);
        sViewsWithIds.put(R.id.groupTimer, 8);
        sViewsWithIds.put(R.id.progressbar_meeting_room, 9);
        sViewsWithIds.put(R.id.composeViewAvatar, 10);
        sViewsWithIds.put(R.id.clContainer, 11);
    }

    /**
     * Starts at -1 so a rebind is pending from creation. invalidateAll sets it to 1, and
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public MeetingRoomBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: eleven table entries plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    private MeetingRoomBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the base parameter order, not the table. clContainer (slot 11) comes first,
        // then the root (slot 0) as rootLayout, then clTimer (slot 1).
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.compose.ui.platform.ComposeView) bindings[7]
            , (androidx.compose.ui.platform.ComposeView) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // rootLayout is the root view itself, so its mapBindings tag is cleared here before
        // setRootTag stores this binding on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so every id is reported as set and nothing is
            // stored.
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
