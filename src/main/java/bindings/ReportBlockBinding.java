/*
 * Exposes the report-and-block sheet's container, title, loading spinner, reason list and submit
 * button as fields, each looked up once from the root. inflate builds the sheet from its layout
 * and hands it to bind, which also wraps a root inflated elsewhere. Fields are null when the root
 * lacks their ids. Nothing here sets the reason list's adapter or layout manager.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/** Binding for fragment_report_and_block: the views its screens read, each found from the root by id. */
public class ReportBlockBinding extends NoVariablesBinding {

  public final LinearLayout container;
  public final AppCompatTextView titleText;
  public final ProgressBar loader;
  public final RecyclerView reasonList;
  public final MaterialButton submitButton;

  protected ReportBlockBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    container = root.findViewById(R.id.container);
    titleText = root.findViewById(R.id.title_text);
    loader = root.findViewById(R.id.loader);
    reasonList = root.findViewById(R.id.reason_list);
    submitButton = root.findViewById(R.id.submit_button);
  }

  public static ReportBlockBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attach stays false, so the parent only lends layout params; attaching is a separate step
    // taken when requested.
    View root = inflater.inflate(R.layout.fragment_report_and_block, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ReportBlockBinding bind(View root) {
    return new ReportBlockBinding(null, root, 0);
  }
}
