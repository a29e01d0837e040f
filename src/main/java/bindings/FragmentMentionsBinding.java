package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds fragment_mentions: its views, each found from the root by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class FragmentMentionsBinding extends NoVariablesBinding {

  public final androidx.recyclerview.widget.RecyclerView mentionsList;

  public FragmentMentionsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private FragmentMentionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    mentionsList = root.findViewById(com.galridex.reader.R.id.mentions_list);
  }
}
