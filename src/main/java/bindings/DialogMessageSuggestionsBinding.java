package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds dialog_message_suggestions: its views, each found from the root by id. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class DialogMessageSuggestionsBinding extends NoVariablesBinding {

  public final androidx.recyclerview.widget.RecyclerView rvSuggestions;

  public DialogMessageSuggestionsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private DialogMessageSuggestionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    rvSuggestions = root.findViewById(com.galridex.reader.R.id.rv_suggestions);
  }
}
