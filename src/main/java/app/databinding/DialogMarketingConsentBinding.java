package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds dialog_marketing_consent into the MarketingConsentDialogBinding fields that its screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class DialogMarketingConsentBinding extends MarketingConsentDialogBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tv_title, 1);
    sViewsWithIds.put(R.id.cb_consent, 2);
    sViewsWithIds.put(R.id.btn_continue, 3);
  }

  public DialogMarketingConsentBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private DialogMarketingConsentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.CheckBox) bindings[2]
        , (com.google.android.material.button.MaterialButton) bindings[3]
        );
  }
}
