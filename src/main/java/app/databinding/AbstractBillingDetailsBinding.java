/*
 * Data binding base for a layout whose only exposed view is a root FrameLayout, with static
 * factories that inflate that layout and return it typed as this class.
 */
package app.databinding;

import app.res.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public abstract class AbstractBillingDetailsBinding extends ViewDataBinding {
    public final FrameLayout rootLayout;
    protected AbstractBillingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
    public static AbstractBillingDetailsBinding inflate(LayoutInflater inflater) {
        // The fetched default component is not passed on; the one-argument form always inflates
        // with a null binding component.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }
    public static AbstractBillingDetailsBinding inflate(LayoutInflater inflater,
          Object bindingComponent) {
        // Inflates with no parent and without attaching, so the returned binding's root has no
        // parent until the caller adds it.
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.activity_billing_details_new, null, false, bindingComponent);
    }
  }
