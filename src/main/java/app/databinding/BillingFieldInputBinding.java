/*
 * Holds direct references to the four views of the billing details field layout and inflates that
 * layout into a binding object. inflate hands off to inflateWithComponent, which asks
 * ViewDataBinding.inflateInternal to build the view tree and its matching binding; a concrete
 * subclass then passes the views into the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import com.galridex.reader.R;

public abstract class BillingFieldInputBinding extends ViewDataBinding {

    public final MaterialCardView fieldCard;
    public final AppCompatTextView fieldErrorText;
    public final TextInputEditText fieldInputText;
    public final AppCompatTextView fieldLabelText;


    public static BillingFieldInputBinding inflate(LayoutInflater inflater) {
        // The default component is fetched but its value is not kept; a null component is passed
        // on instead.
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, (Object) null);
    }

    public static BillingFieldInputBinding inflateWithComponent(
            LayoutInflater inflater,
            Object component) {
        // No parent is given and attachToRoot is false, so the caller must add the returned
        // binding's root view to a container itself.
        return (BillingFieldInputBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.item_field_input_layout_billing_details, (ViewGroup) null, false,
                component);
    }

    /**
     * The view parameters come in a different order from the field declarations, with the input
     * before the label, and subclasses must pass them in this parameter order.
     */
    protected BillingFieldInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView fieldCard,
            TextInputEditText fieldInputText,
            AppCompatTextView fieldLabelText,
            AppCompatTextView fieldErrorText) {
        super(_bindingComponent, _root, _localFieldCount);

        this.fieldCard = fieldCard;
        this.fieldInputText = fieldInputText;
        this.fieldLabelText = fieldLabelText;
        this.fieldErrorText = fieldErrorText;
    }

}
