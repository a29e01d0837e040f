/*
 * Abstract data-binding base that exposes the filter sheet's label, apply and cancel buttons,
 * progress bar and filter list as typed fields. A concrete subclass locates the views and passes
 * them to the protected constructor, which forwards the binding component, root and observed-field
 * count to ViewDataBinding before storing each view.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class FilterSheetBindingBase extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView applyFiltersLabel;
    @NonNull
    public final MaterialButton applyButton;
    @NonNull
    public final MaterialButton cancelButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView filtersList;

  /**
   * Subclasses depend on this parameter order. For example, FilterSheetBinding passes slots 1, 5,
   * 4, 3 and 2 in exactly this sequence.
   */
  protected FilterSheetBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView applyFiltersLabel
        , MaterialButton applyButton
        , MaterialButton cancelButton
        , ProgressBar progressBar
        , RecyclerView filtersList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.applyFiltersLabel = applyFiltersLabel;
        this.applyButton = applyButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.filtersList = filtersList;
    }

}
