/*
 * Gives callers typed references to seven views of an inflated attachment-chooser tree: four
 * buttons, a label, a RecyclerView and a done button. Callers either call inflate, which builds
 * the tree and passes it to bind, or call bind on a tree they already hold. Both paths end in the
 * constructor, which does all lookups once, and DialogChooseAttachmentBinding reaches the same
 * constructor with its own component.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;

/** Binding for dialog_choose_attachment: the views its screens read, each found from the root by id. */
public class AttachmentBinding extends NoVariablesBinding {

  public final Button pickFilesButton;
  public final Button pickImagesButton;
  public final AppCompatTextView recentImagesLabel;
  public final RecyclerView recentImagesList;
  public final Button btnDone;
  public final Button addSelectedButton;
  public final Button cancelButton;

  /**
   * Each lookup searches the root and its descendants. A missing id leaves that field null, and an
   * id on a view of another type fails the assignment with a ClassCastException.
   */
  protected AttachmentBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    pickFilesButton = root.findViewById(R.id.pick_files_button);
    pickImagesButton = root.findViewById(R.id.pick_images_button);
    recentImagesLabel = root.findViewById(R.id.recent_images_label);
    recentImagesList = root.findViewById(R.id.recent_images_list);
    btnDone = root.findViewById(R.id.btn_done);
    addSelectedButton = root.findViewById(R.id.add_selected_button);
    cancelButton = root.findViewById(R.id.cancel_button);
  }

  public static AttachmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_choose_attachment, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static AttachmentBinding bind(View root) {
    return new AttachmentBinding(null, root, 0);
  }
}
