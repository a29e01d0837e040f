/*
 * Wires the activity_message layout's views into the fields of ActivityBinding. The public
 * constructor has mapBindings scan the inflated tree into a 30-slot array, and the private
 * constructor casts each slot and hands it to the superclass. No binding variables or observed
 * fields exist, so a rebind only moves mDirtyFlags between nonzero and zero. The constructor ends
 * by calling invalidateAll, so a new instance reports pending bindings until executeBindings runs.
 */
package bindings;

import res.Ids;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.community.customeview.UnSearchAndMentionHeader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;

import com.galridex.reader.R;

/**
 * Binding for activity_message with 30 slots. Slot 0 is the DrawerLayout root, slot 1 is a
 * FrameLayout, and slots 2 to 29 are found by id.
 */
public class ActivityMessageBindingImpl extends ActivityBinding {

    /**
     * Id-to-slot map handed to mapBindings; every value here must stay below 30, the array size
     * the public constructor passes, or indexing into the array fails.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 2 holds the included shimmer layout's root view, which the private constructor
        // wraps with ShimmerLayoutBinding.bind rather than casting.
        sViewsWithIds.put(Ids.shimmer_layout, 2);
        sViewsWithIds.put(Ids.ll_main, 3);
        sViewsWithIds.put(Ids.search_header, 4);
        sViewsWithIds.put(Ids.normal_header, 5);
        sViewsWithIds.put(Ids.tool_bar, 6);
        sViewsWithIds.put(Ids.ib_back, 7);
        sViewsWithIds.put(Ids.ib_menu, 8);
        sViewsWithIds.put(Ids.frame_unread, 9);
        sViewsWithIds.put(Ids.ll_header, 10);
        sViewsWithIds.put(Ids.txt_channel, 11);
        sViewsWithIds.put(Ids.cvDropDown, 12);
        sViewsWithIds.put(Ids.txt_entity, 13);
        sViewsWithIds.put(Ids.ib_audio_room, 14);
        sViewsWithIds.put(Ids.headphone_anim, 15);
        sViewsWithIds.put(Ids.ib_search, 16);
        sViewsWithIds.put(Ids.ib_info, 17);
        sViewsWithIds.put(Ids.card_members, 18);
        sViewsWithIds.put(Ids.card_member_1, 19);
        sViewsWithIds.put(Ids.iv_member_1, 20);
        sViewsWithIds.put(Ids.txt_initials_member_1, 21);
        sViewsWithIds.put(Ids.card_member_2, 22);
        sViewsWithIds.put(Ids.iv_member_2, 23);
        sViewsWithIds.put(Ids.txt_initials_member_2, 24);
        sViewsWithIds.put(Ids.txt_member_count, 25);
        sViewsWithIds.put(Ids.ib_close, 26);
        sViewsWithIds.put(Ids.cvDropDownDescription, 27);
        sViewsWithIds.put(Ids.nav_view, 28);
        sViewsWithIds.put(Ids.frame_drawer, 29);
    }

    /**
     * Starts with every bit set, so hasPendingBindings() is true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the tree under view and returns an Object array of length 30, filled as
     * sViewsWithIds dictates, with null left in any slot whose view is not found.
     */
    public ActivityMessageBindingImpl(@Nullable DataBindingComponent root, @NonNull View view) {
        this(root, view, ViewDataBinding.mapBindings(root, view, 30, null, sViewsWithIds));
    }

    private ActivityMessageBindingImpl(DataBindingComponent root, View view, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order:
        // bindings[19] comes first and the root in bindings[0] is the sixth view argument. A view
        // whose type differs from its cast throws ClassCastException here. The 0 is the count of
        // observed local fields, which matches onFieldChange never reporting a change. A null slot
        // 2 yields a null shimmer binding instead of a call on null.
        super(root, view, 0
                , (MaterialCardView) bindings[19]
                , (MaterialCardView) bindings[22]
                , (MaterialCardView) bindings[18]
                , (ComposeView) bindings[12]
                , (ComposeView) bindings[27]
                , (DrawerLayout) bindings[0]
                , (FrameLayout) bindings[1]
                , (FrameLayout) bindings[29]
                , (FrameLayout) bindings[9]
                , (LottieAnimationView) bindings[15]
                , (AppCompatImageButton) bindings[14]
                , (AppCompatImageButton) bindings[7]
                , (AppCompatImageButton) bindings[26]
                , (AppCompatImageButton) bindings[17]
                , (AppCompatImageButton) bindings[8]
                , (ImageButton) bindings[16]
                , (AppCompatImageView) bindings[20]
                , (AppCompatImageView) bindings[23]
                , (LinearLayoutCompat) bindings[10]
                , (LinearLayoutCompat) bindings[3]
                , (NavigationView) bindings[28]
                , (AppBarLayout) bindings[5]
                , (UnSearchAndMentionHeader) bindings[4]
                , bindings[2] != null ? ShimmerLayoutBinding.bind((View) bindings[2]) : null
                , (Toolbar) bindings[6]
                , (AppCompatTextView) bindings[11]
                , (AppCompatTextView) bindings[13]
                , (AppCompatTextView) bindings[21]
                , (AppCompatTextView) bindings[24]
                , (AppCompatTextView) bindings[25]
        );
        // Clears the tags on the two views that are not listed in sViewsWithIds, drawerLayout from
        // slot 0 and flContainer from slot 1, leaving those tags free after mapping.
        this.drawerLayout.setTag(null);
        this.flContainer.setTag(null);
        // Stores this binding on the root view so it can be recovered from the view later.
        setRootTag(view);
        // Sets the dirty flag and schedules the first rebind; until that runs, hasPendingBindings
        // returns true.
        invalidateAll();
    }

    /**
     * Narrows the flags to the single bit 0x1, the only flag this binding uses, then asks the base
     * class to schedule executeBindings.
     */
    public void invalidateAll() {
        // This lock pairs with the ones in hasPendingBindings and executeBindings, so a flag
        // written on one thread is seen by a read on another.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true for any nonzero flags, for example -1 before construction finishes or 0x1 after
     * invalidateAll, and false only once executeBindings has set them to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observable fields are registered, so any change notification is ignored and false means
     * nothing needs rebinding.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No expressions are bound in this layout, so running the bindings only clears the flags, and
     * hasPendingBindings stays false until the next invalidateAll.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
