/*
 * Exposes each named view of the checkout details form as a public final field, so screens can
 * read input, show errors and toggle sections without looking views up. The form covers name, pan,
 * dob, email, a phone number with a country code picker, a state picker and a gst block with
 * number, company name and address inputs. The class is abstract and declares no inflate method; a
 * subclass resolves the views from the inflated root and hands them to the constructor, which
 * stores each one once.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public abstract class CheckoutDetailsBinding extends ViewDataBinding {

    /**
     * Cards around the gst company address, company name, dob and gst number inputs; like every
     * field here they are assigned once in the constructor and never reassigned.
     */
    public final MaterialCardView companyAddressCard;
    public final MaterialCardView companyNameCard;
    public final MaterialCardView dobCard;
    public final MaterialCardView gstNumberCard;
    /**
     * The binding only holds this check box and the gst views; it adds no listener or visibility
     * logic linking them.
     */
    public final AppCompatCheckBox gstCheckBox;
    /**
     * The field holds only the picker widget; this class does not combine its value with
     * phoneEditText.
     */
    public final CountryCodePicker countryCodePicker;
    public final AppCompatTextView checkoutMessageText;
    public final ConstraintLayout dobLayout;
    /**
     * These are AppCompatEditText while the three gst inputs are TextInputEditText; both types
     * extend EditText, so reading text with getText works the same way on all of them.
     */
    public final AppCompatEditText emailEditText;
    public final AppCompatEditText nameEditText;
    public final AppCompatEditText panEditText;
    public final AppCompatEditText phoneEditText;
    public final TextInputEditText gstAddressEditText;
    public final TextInputEditText gstNameEditText;
    public final TextInputEditText gstNumberEditText;

    public final AppCompatImageView dateIconImage;
    public final LinearLayoutCompat gstInnerLayout;
    public final LinearLayoutCompat gstMainLayout;
    /**
     * stateInputLayout is the Material TextInputLayout and stateAutoComplete the editable
     * auto-complete view; callers reach each one separately.
     */
    public final LinearLayoutCompat stateLayout;
    public final MaterialCardView phoneCard;
    public final AppCompatAutoCompleteTextView stateAutoComplete;
    public final TextInputLayout stateInputLayout;
    /**
     * Error labels are plain TextView while the field labels are AppCompatTextView; both accept
     * setText and visibility changes in the same way.
     */
    public final TextView addressErrorText;
    public final TextView companyNameErrorText;
    public final AppCompatTextView dobLabelText;

    public final AppCompatTextView emailLabelText;
    public final TextView gstErrorText;
    public final AppCompatTextView panLabelText;
    public final TextView panErrorText;
    public final AppCompatTextView phoneLabelText;
    public final TextView phoneErrorText;
    public final AppCompatTextView dobValueText;

    /**
     * Parameters arrive in a fixed order that differs from the field declaration order, for
     * example dateIconImage comes before the label texts and dobValueText comes last. A subclass
     * must pass views in exactly this order, because same-typed neighbours such as the four
     * leading MaterialCardView cards would swap silently if reordered, and the compiler would not
     * catch it.
     */
    protected CheckoutDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     MaterialCardView companyAddressCard,
                                     MaterialCardView companyNameCard,
                                     MaterialCardView dobCard,
                                     MaterialCardView gstNumberCard,
                                     AppCompatCheckBox gstCheckBox,
                                     CountryCodePicker countryCodePicker,
                                     AppCompatTextView checkoutMessageText,
                                     ConstraintLayout dobLayout,
                                     AppCompatEditText emailEditText,
                                     AppCompatEditText nameEditText,
                                     AppCompatEditText panEditText,
                                     AppCompatEditText phoneEditText,
                                     TextInputEditText gstAddressEditText,
                                     TextInputEditText gstNameEditText,
                                     TextInputEditText gstNumberEditText,
                                     AppCompatImageView dateIconImage,
                                     LinearLayoutCompat gstInnerLayout,
                                     LinearLayoutCompat gstMainLayout,
                                     LinearLayoutCompat stateLayout,
                                     MaterialCardView phoneCard,
                                     AppCompatAutoCompleteTextView stateAutoComplete,
                                     TextInputLayout stateInputLayout,
                                     TextView addressErrorText,
                                     TextView companyNameErrorText,
                                     AppCompatTextView dobLabelText,
                                     AppCompatTextView emailLabelText,
                                     TextView gstErrorText,
                                     AppCompatTextView panLabelText,
                                     TextView panErrorText,
                                     AppCompatTextView phoneLabelText,
                                     TextView phoneErrorText,
                                     AppCompatTextView dobValueText
    ) {
        // The local field count tells the base binding how many observable slots to reserve for
        // change tracking.
        super(_bindingComponent, _root, _localFieldCount);

        this.companyAddressCard = companyAddressCard;
        this.companyNameCard = companyNameCard;
        this.dobCard = dobCard;
        this.gstNumberCard = gstNumberCard;
        this.gstCheckBox = gstCheckBox;
        this.countryCodePicker = countryCodePicker;
        this.checkoutMessageText = checkoutMessageText;
        this.dobLayout = dobLayout;
        this.emailEditText = emailEditText;
        this.nameEditText = nameEditText;
        this.panEditText = panEditText;
        this.phoneEditText = phoneEditText;
        this.gstAddressEditText = gstAddressEditText;
        this.gstNameEditText = gstNameEditText;
        this.gstNumberEditText = gstNumberEditText;
        this.dateIconImage = dateIconImage;
        this.gstInnerLayout = gstInnerLayout;
        this.gstMainLayout = gstMainLayout;
        this.stateLayout = stateLayout;
        this.phoneCard = phoneCard;
        this.stateAutoComplete = stateAutoComplete;
        this.stateInputLayout = stateInputLayout;
        this.addressErrorText = addressErrorText;
        this.companyNameErrorText = companyNameErrorText;
        this.dobLabelText = dobLabelText;
        this.emailLabelText = emailLabelText;
        this.gstErrorText = gstErrorText;
        this.panLabelText = panLabelText;
        this.panErrorText = panErrorText;
        this.phoneLabelText = phoneLabelText;
        this.phoneErrorText = phoneErrorText;
        this.dobValueText = dobValueText;
    }
}
