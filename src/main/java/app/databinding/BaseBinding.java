/*
 * Declares the custom fields screen's views as final fields that a subclass assigns through the
 * protected constructor, after ViewDataBinding has received the binding component, root and local
 * field count. inflate asks ViewDataBinding.inflateInternal to inflate activity_custom_fields with
 * no parent and a null binding component, and returns the result typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Abstract holder for the custom fields screen: a header, the container the fields are added to,
 * the submit and skip actions and the progress overlay.
 */
public abstract class BaseBinding extends ViewDataBinding {

  public final MaterialButton btnSubmit;

  public final AppCompatImageButton ibBack;

  public final LinearLayoutCompat llBottom;

  public final LinearLayoutCompat container;

  public final RelativeLayout rlMain;

  /**
   * The progress overlay is an included layout, so it is held as its own ProgressBinding rather
   * than as a single view.
   */
  public final ProgressBinding loader;

  public final AppCompatTextView txtSkip;

  public final AppCompatTextView txtSubtitle;

  public final AppCompatTextView txtTitle;

  protected BaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSubmit,
      AppCompatImageButton ibBack,
      LinearLayoutCompat llBottom,
      LinearLayoutCompat container,
      RelativeLayout rlMain,
      ProgressBinding loader,
      AppCompatTextView txtSkip,
      AppCompatTextView txtSubtitle,
      AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.ibBack = ibBack;
    this.llBottom = llBottom;
    this.container = container;
    this.rlMain = rlMain;
    this.loader = loader;
    this.txtSkip = txtSkip;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  public static BaseBinding inflate(LayoutInflater inflater) {
    // The generic return is an unchecked cast, so the layout must map to a subclass of this class;
    // otherwise a ClassCastException surfaces at the call site. With a null parent, the caller
    // must attach the root.
    return ViewDataBinding.<BaseBinding>inflateInternal(inflater, R.layout.activity_custom_fields, null, false, null);
  }
}
