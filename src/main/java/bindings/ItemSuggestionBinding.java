/*
 * Wraps an item_message_suggestions row, the same layout ItemMessageSuggestionsBinding names, and
 * exposes its one suggestion text view, found once by id. inflate creates the tree and passes it
 * to bind.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_message_suggestions: the views its screens read, each found from the root by id. */
public class ItemSuggestionBinding extends ViewsOnlyBinding {

  public final AppCompatTextView txtSuggestion;

  protected ItemSuggestionBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    // Null if the layout has no txt_suggestion view; a view there that is not an AppCompatTextView
    // throws ClassCastException.
    txtSuggestion = root.findViewById(R.id.txt_suggestion);
  }

  public static ItemSuggestionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message_suggestions, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemSuggestionBinding bind(View root) {
    return new ItemSuggestionBinding(null, root, 0);
  }
}
