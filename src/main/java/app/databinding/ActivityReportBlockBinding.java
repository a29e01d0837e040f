/*
 * Holds the report screen's views. inflate builds the hierarchy from activity_report_block and
 * passes it to the public constructor, which forwards to the private one. There each field is
 * found by id under the root. The superclass gets a local field count of zero because nothing is
 * observed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds activity_report_block, the report screen's views. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ActivityReportBlockBinding extends NoVariablesBinding {

  public final RelativeLayout rlMain;
  public final ImageView btnClose;
  public final TextView tvTitle;
  public final TextView tvDescription;
  public final RecyclerView rvReasons;
  public final MaterialButton btnSubmit;

  public ActivityReportBlockBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private ActivityReportBlockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    rlMain = root.findViewById(R.id.rl_main);
    btnClose = root.findViewById(R.id.btn_close);
    tvTitle = root.findViewById(R.id.tv_title);
    tvDescription = root.findViewById(R.id.tv_description);
    rvReasons = root.findViewById(R.id.rv_reasons);
    btnSubmit = root.findViewById(R.id.btn_submit);
  }

  public static ActivityReportBlockBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root comes back detached and its layout
    // params are not resolved against any container, so the caller must place it, for example with
    // setContentView.
    return new ActivityReportBlockBinding(null, inflater.inflate(R.layout.activity_report_block, null, false));
  }
}
