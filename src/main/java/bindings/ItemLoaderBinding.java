/*
 * Abstract binding for the item_loader layout, which exposes no views; its static inflate helpers
 * produce the concrete binding through ViewDataBinding.inflateInternal.
 */
package bindings;

import res.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public abstract class ItemLoaderBinding extends ViewDataBinding {

    public ItemLoaderBinding(Object component, View view, int variables) {
        super(component, view, variables);
    }

    /**
     * Delegates with a null component.
     */
    public static ItemLoaderBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, viewGroup, attachment, null);
    }

    /**
     * attachment decides whether the inflated root is added to viewGroup.
     */
    public static ItemLoaderBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment, Object component) {
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.item_loader, viewGroup, attachment, component);
    }
}
