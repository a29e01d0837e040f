package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds download_quality_bottom_sheet, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class DownloadQualityBottomSheetBinding extends NoVariablesBinding {

  public DownloadQualityBottomSheetBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
