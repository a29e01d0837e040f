package app.databinding;

import app.resources.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

/**
 * Binding class for item_field_radio_group.xml.
 */
public abstract class ItemFieldRadioGroupBinding extends ViewDataBinding {

    /**
     * The Radio group.
     */
    public final RadioGroup radioGroup;
    /**
     * The Title text.
     */
    public final AppCompatTextView titleText;
    /**
     * The Description text.
     */
    public final AppCompatTextView descriptionText;

    /**
     * _localFieldCount is the local observed-field count. The two text views map in order to title and
     * description.
     */
    protected ItemFieldRadioGroupBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioGroup radioGroup, AppCompatTextView titleText, AppCompatTextView descriptionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.radioGroup = radioGroup;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }

    public static ItemFieldRadioGroupBinding inflate(LayoutInflater layoutInflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, null);
    }

    /**
     * Inflates with no parent and does not attach. component is passed through as the binding component.
     */
    public static ItemFieldRadioGroupBinding inflate(LayoutInflater layoutInflater, Object component) {
        return (ItemFieldRadioGroupBinding) ViewDataBinding.inflateInternal(layoutInflater, LayoutRes.item_field_radio_group, null, false, component);
    }
}
