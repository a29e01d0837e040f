/*
 * Binds one store home row rooted in a FrameLayout. The constructor finds the row's own views by
 * id. It also builds nested bindings for the title and for two separate loading views, so the
 * title, see-more and loading parts each get their own binding object. Both inflate overloads lead
 * to bind, which casts the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A store home row (layout section_item): title, loading rows, items, view-all text and footer button. */
public final class SectionItemBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final LinearLayout sectionContainer;
  public final SectionTitleBinding titleLayout;
  public final LoadingItemBinding seeMoreLayout;
  public final LoadingItemBinding loadingLayout;
  public final RecyclerView recyclerView;
  public final TextView viewAll;
  public final Button footerButton;

  private SectionItemBinding(FrameLayout rootView) {
    this.rootView = rootView;
    sectionContainer = rootView.findViewById(R.id.section_container);
    // The title view must exist. A missing title_layout passes null into SectionTitleBinding,
    // whose constructor then calls findViewById on it and throws NullPointerException.
    titleLayout = SectionTitleBinding.bind(rootView.findViewById(R.id.title_layout));
    // seeMoreLayout and loadingLayout share one binding type but wrap different views, each found
    // by its own id.
    seeMoreLayout = LoadingItemBinding.bind(rootView.findViewById(R.id.see_more_layout));
    loadingLayout = LoadingItemBinding.bind(rootView.findViewById(R.id.loading_layout));
    recyclerView = rootView.findViewById(R.id.recycler_view);
    viewAll = rootView.findViewById(R.id.view_all);
    footerButton = rootView.findViewById(R.id.footer_button);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static SectionItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SectionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static SectionItemBinding bind(View rootView) {
    return new SectionItemBinding((FrameLayout) rootView);
  }
}
