/*
 * Concrete binding for the checkout summary layout. Construction runs mapBindings over the
 * inflated tree into a 28-slot array and casts each slot to its view type in the superclass's
 * alphabetical argument order. It keeps slot 0 as its own root field, then marks everything dirty.
 * With no variables or observed fields, a rebind only clears the dirty flag, so any text on these
 * views comes from code that uses the fields.
 */
package app.databinding;

import com.galridex.reader.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;

public class CheckoutSummaryBindingImpl extends CheckoutSummaryBinding  {

    /**
     * Id-to-slot table read by mapBindings: 27 child ids take slots 1 to 27, and slot 0 holds the
     * root, which gives the array size 28 used below.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ib_back, 1);
        sViewsWithIds.put(R.id.txt_title, 2);
        sViewsWithIds.put(R.id.total_amount_layout, 3);
        sViewsWithIds.put(R.id.total_amount_label, 4);
        sViewsWithIds.put(R.id.total_amount_text, 5);
        sViewsWithIds.put(R.id.offer_amount_layout, 6);
        sViewsWithIds.put(R.id.offer_discount_label, 7);
        sViewsWithIds.put(R.id.offer_amount_text, 8);
        sViewsWithIds.put(R.id.rl_coupons, 9);
        sViewsWithIds.put(R.id.txt_coupon_code_label, 10);
        sViewsWithIds.put(R.id.ll_applied_coupon, 11);
        sViewsWithIds.put(R.id.txt_applied_coupon, 12);
        sViewsWithIds.put(R.id.txt_coupon_discount, 13);
        sViewsWithIds.put(R.id.txt_apply_code_label, 14);
        sViewsWithIds.put(R.id.ll_wallet_coins, 15);
        sViewsWithIds.put(R.id.credits_checkbox, 16);
        sViewsWithIds.put(R.id.credits_amount, 17);
        sViewsWithIds.put(R.id.credits_remarks, 18);
        sViewsWithIds.put(R.id.ll_internet_handling_fee, 19);
        sViewsWithIds.put(R.id.tv_internet_handling_fee_label, 20);
        sViewsWithIds.put(R.id.tv_internet_handling_fee, 21);
        sViewsWithIds.put(R.id.total_payable_amount_layout, 22);
        sViewsWithIds.put(R.id.payable_amount, 23);
        sViewsWithIds.put(R.id.total_payable_amount_text, 24);
        sViewsWithIds.put(R.id.btn_proceed_to_payment, 25);
        sViewsWithIds.put(R.id.rl_progress, 26);
        sViewsWithIds.put(R.id.progress_bar, 27);
    }
    /**
     * The root is held here because the abstract class has no root field. It is cast to
     * RelativeLayout, so the layout root must be one.
     */
    private final android.widget.RelativeLayout rootLayout;
    /**
     * A non-zero value means a rebind is pending; starting at -1 makes one pending from creation.
     */
    private long mDirtyFlags = -1L;

    public CheckoutSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, null, sViewsWithIds));
    }

    private CheckoutSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // Slots are read out of order to match the superclass parameters. For example,
        // btn_proceed_to_payment maps to 25, so bindings[25] becomes the first argument,
        // btnProceedToPayment, while txt_title maps to 2 and comes last. A layout view of a
        // different type makes its cast throw.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[25]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
                , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[16]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[11]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[19]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[15]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
                , (android.widget.ProgressBar) bindings[27]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.RelativeLayout) bindings[26]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (android.widget.LinearLayout) bindings[22]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[20]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag, then setRootTag records this binding on the root view before the
        // first rebind is requested.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value would do, because hasPendingBindings only checks against zero.
            mDirtyFlags = 1L;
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
     * Every variable id is reported as set, and the value is dropped.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are registered (the local field count is 0), so no field change
     * triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is bound, so this only resets the flag, under the same lock that invalidateAll and
     * hasPendingBindings use.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
