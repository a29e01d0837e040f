/*
 * Builds the checkout details binding from an already-inflated root view. The static id map gives
 * each view id a slot in an array that ViewDataBinding.mapBindings fills by walking the root, and
 * the private constructor then casts those slots to the parent's typed fields. The layout binds no
 * expressions, so the dirty-flag cycle only records that a rebind is pending, and executeBindings
 * simply clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import com.galridex.reader.R;

public class CheckoutDetailsBindingImpl extends CheckoutDetailsBinding {

    /**
     * Maps view resource ids to binding slots 1 to 32; slot 0 holds the root layout.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.edt_name, 1);
        viewIdMap.put(R.id.tv_pan, 2);
        viewIdMap.put(R.id.edt_pan, 3);
        viewIdMap.put(R.id.tv_pan_error, 4);
        viewIdMap.put(R.id.tv_dob, 5);
        viewIdMap.put(R.id.card_dob, 6);
        viewIdMap.put(R.id.clDob, 7);
        viewIdMap.put(R.id.txt_dob, 8);
        viewIdMap.put(R.id.icon_date, 9);
        viewIdMap.put(R.id.tvEmail, 10);
        viewIdMap.put(R.id.edt_email, 11);
        viewIdMap.put(R.id.tvPhone, 12);
        viewIdMap.put(R.id.mcvPhone, 13);
        viewIdMap.put(R.id.ccp, 14);
        viewIdMap.put(R.id.edt_phone_number, 15);
        viewIdMap.put(R.id.tv_phone_error, 16);
        viewIdMap.put(R.id.ll_state, 17);
        viewIdMap.put(R.id.textInputLayout, 18);
        viewIdMap.put(R.id.state_actv, 19);
        viewIdMap.put(R.id.ll_gst_main, 20);
        viewIdMap.put(R.id.cb_gst, 21);
        viewIdMap.put(R.id.ll_gst_inner, 22);
        viewIdMap.put(R.id.card_gst_number, 23);
        viewIdMap.put(R.id.gstin_number, 24);
        viewIdMap.put(R.id.tv_gst_error, 25);
        viewIdMap.put(R.id.card_company_name, 26);
        viewIdMap.put(R.id.gstin_name, 27);
        viewIdMap.put(R.id.tv_company_name_error, 28);
        viewIdMap.put(R.id.card_company_address, 29);
        viewIdMap.put(R.id.gstin_address, 30);
        viewIdMap.put(R.id.tv_address_error, 31);
        viewIdMap.put(R.id.checkout_message, 32);
    }

    private final LinearLayoutCompat rootLayout;

    private long dirtyFlags = -1;

    public CheckoutDetailsBindingImpl( DataBindingComponent bindingComponent, View root) {
        // The array size 33 must equal the highest slot in viewIdMap plus one; an id mapped to
        // slot 33 would not fit unless this size were raised too.
        this( bindingComponent, root,
                ViewDataBinding.mapBindings( bindingComponent, root, 33, null, viewIdMap )
        );
    }

    private CheckoutDetailsBindingImpl( DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot that matches the parent parameter in that position: the first
        // argument, companyAddressCard, comes from slot 29, which viewIdMap assigns to
        // R.id.card_company_address. Keep indices and parameter order in step, because a wrong
        // index still compiles when the types agree and binds the wrong view.
        super(bindingComponent, root, 0
                , (MaterialCardView) bindings[29], (MaterialCardView) bindings[26], (MaterialCardView) bindings[6]
                , (MaterialCardView) bindings[23], (AppCompatCheckBox) bindings[21], (CountryCodePicker) bindings[14]
                , (AppCompatTextView) bindings[32], (ConstraintLayout) bindings[7], (AppCompatEditText) bindings[11]
                , (AppCompatEditText) bindings[1], (AppCompatEditText) bindings[3], (AppCompatEditText) bindings[15]
                , (TextInputEditText) bindings[30], (TextInputEditText) bindings[27], (TextInputEditText) bindings[24]
                , (AppCompatImageView) bindings[9], (LinearLayoutCompat) bindings[22], (LinearLayoutCompat) bindings[20]
                , (LinearLayoutCompat) bindings[17], (MaterialCardView) bindings[13], (AppCompatAutoCompleteTextView) bindings[19]
                , (TextInputLayout) bindings[18], (TextView) bindings[31], (TextView) bindings[28], (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[10], (TextView) bindings[25], (AppCompatTextView) bindings[2]
                , (TextView) bindings[4], (AppCompatTextView) bindings[12], (TextView) bindings[16]
                , (AppCompatTextView) bindings[8]

        );

        // Slot 0 is the root. Its tag is cleared after mapping, and setRootTag records this
        // binding on the root view so it can be found from the view later.
        this.rootLayout = (LinearLayoutCompat) bindings[0];

        this.rootLayout.setTag(null);
        setRootTag(root);

        // Invalidate to execute the first executeBindings
        initDirtyFlags();
    }

    /**
     * Sets the single flag bit 0x1 and schedules a rebind; with no expressions, that rebind only
     * clears the flag again.
     */
    public void initDirtyFlags() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        initDirtyFlags();
    }

    /**
     * The layout declares no variables, so every id is accepted and ignored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound here, so clearing the flags is the whole job, and hasPendingBindings
        // reports false afterwards.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the initial all-ones value of -1 before
        // initDirtyFlags runs.
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId,
                                    Object object, int fieldId) {
        // The binding observes no fields, matching the local field count of 0 passed to the
        // parent, so no change is ever handled.
        return false;
    }
}
