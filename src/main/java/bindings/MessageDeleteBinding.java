/*
 * Exposes the delete bottom sheet's content container, title and delete button as fields, each
 * looked up once from the sheet's root. inflate builds the sheet from its layout and hands the
 * root to bind, which a caller holding an already-inflated root can use directly. A field is null
 * when the root has no view with its id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import com.galridex.reader.R;

/** Binding for fragment_message_delete_bottom_sheet: the views its screens read, each found from the root by id. */
public class MessageDeleteBinding extends NoVariablesBinding {

  public final LinearLayout layoutContent;
  public final AppCompatTextView textTitle;
  public final Button buttonDelete;

  protected MessageDeleteBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    layoutContent = root.findViewById(R.id.layout_content);
    textTitle = root.findViewById(R.id.text_title);
    buttonDelete = root.findViewById(R.id.button_delete);
  }

  public static MessageDeleteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; the sheet is added to it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_message_delete_bottom_sheet, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static MessageDeleteBinding bind(View root) {
    return new MessageDeleteBinding(null, root, 0);
  }
}
