/*
 * Exposes the search header's back button, title, subtext, search field, loader and close icon as
 * fields. Unlike the other bindings, inflate attaches the header straight into the parent and then
 * binds the parent itself. As a result, the views are looked up from the parent rather than from
 * the header.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for un_search_header: the views its screens read, each found from the root by id. */
public class UnSearchHeaderBinding extends ViewsOnlyBinding {

  public final FrameLayout backButtonLayout;
  public final AppCompatImageView icBack;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvSubtext;
  public final EditText etSearch;
  public final ProgressBar searchLoader;
  public final AppCompatImageView icCloseBtn;

  protected UnSearchHeaderBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    backButtonLayout = root.findViewById(R.id.back_button_layout);
    icBack = root.findViewById(R.id.ic_back);
    tvTitle = root.findViewById(R.id.tv_title);
    tvSubtext = root.findViewById(R.id.tv_subtext);
    etSearch = root.findViewById(R.id.et_search);
    searchLoader = root.findViewById(R.id.search_loader);
    icCloseBtn = root.findViewById(R.id.ic_close_btn);
  }

  public static UnSearchHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    inflater.inflate(R.layout.un_search_header, parent, true);
    // Each id is searched for through the whole parent. If the parent already holds another view
    // with one of these ids, whichever view findViewById reaches first is taken.
    return bind(parent);
  }

  public static UnSearchHeaderBinding bind(View root) {
    return new UnSearchHeaderBinding(null, root, 0);
  }
}
