/*
 * Exposes the four views of the date field item layout (card, value text, error text and title)
 * and inflates that layout into a binding. inflate hands off to inflateWithComponent, which builds
 * both the views and the binding through ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

public abstract class DateFieldBinding extends ViewDataBinding {

    public final MaterialCardView dateCard;
    public final AppCompatTextView dateText;
    public final AppCompatTextView errorText;
    public final AppCompatTextView titleText;

    public static DateFieldBinding inflate(LayoutInflater inflater) {
        // The default component's value is not kept, and null is passed down instead.
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, (Object) null);
    }

    public static DateFieldBinding inflateWithComponent(
            LayoutInflater inflater,
            Object component) {
        // Inflated without a parent and left unattached; the caller adds the root view to its
        // container.
        return (DateFieldBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.item_field_date, (ViewGroup) null, false,
                component);
    }

    /**
     * Subclasses must pass views in this order; dateText, errorText and titleText share one type,
     * so a swap would compile.
     */
    protected DateFieldBinding(
            Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView dateCard,
            AppCompatTextView dateText,
            AppCompatTextView errorText,
            AppCompatTextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.dateCard = dateCard;
        this.dateText = dateText;
        this.errorText = errorText;
        this.titleText = titleText;
    }
}
