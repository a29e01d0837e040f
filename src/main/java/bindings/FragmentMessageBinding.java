/*
 * Gives a chat screen typed access to twelve views: the message list, search and suggestion
 * containers, an attachment preview area and its list, a timer text, the message input and five
 * buttons. Building goes through the public constructor, then mapBindings over the root with one
 * slot and no id table, then the private constructor, which resolves every view by id once.
 * inflate follows the same path, so views are found identically whichever way the binding is
 * built.
 */
package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds fragment_message: the chat's views, each found from the root by id. The layout declares
 * no variables, so a rebind only clears the pending flag.
 */
public class FragmentMessageBinding extends NoVariablesBinding {

  public final androidx.recyclerview.widget.RecyclerView rvMessages;
  public final android.widget.FrameLayout searchContainer;
  public final android.widget.FrameLayout suggestionsContainer;
  public final android.widget.LinearLayout previewLayout;
  public final androidx.recyclerview.widget.RecyclerView rvPendingAttachments;
  public final androidx.appcompat.widget.AppCompatTextView tvTimer;
  public final androidx.appcompat.widget.AppCompatButton btnPinned;
  public final androidx.appcompat.widget.AppCompatButton suggestionsView;
  public final android.widget.EditText messageInput;
  public final androidx.appcompat.widget.AppCompatButton btnAttach;
  public final androidx.appcompat.widget.AppCompatButton btnRecord;
  public final androidx.appcompat.widget.AppCompatButton btnSend;

  public FragmentMessageBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  /**
   * Fields are final and set once. If the tree lacks an id, its field stays null for the binding's
   * life, and a view whose type does not match its field throws a ClassCastException here.
   */
  private FragmentMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    rvMessages = root.findViewById(com.galridex.reader.R.id.rv_messages);
    searchContainer = root.findViewById(com.galridex.reader.R.id.search_container);
    suggestionsContainer = root.findViewById(com.galridex.reader.R.id.suggestions_container);
    previewLayout = root.findViewById(com.galridex.reader.R.id.preview_layout);
    rvPendingAttachments = root.findViewById(com.galridex.reader.R.id.rv_pending_attachments);
    tvTimer = root.findViewById(com.galridex.reader.R.id.tv_timer);
    btnPinned = root.findViewById(com.galridex.reader.R.id.btn_pinned);
    suggestionsView = root.findViewById(com.galridex.reader.R.id.suggestions_view);
    messageInput = root.findViewById(com.galridex.reader.R.id.message_input);
    btnAttach = root.findViewById(com.galridex.reader.R.id.btn_attach);
    btnRecord = root.findViewById(com.galridex.reader.R.id.btn_record);
    btnSend = root.findViewById(com.galridex.reader.R.id.btn_send);
  }

  public static FragmentMessageBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
    // Inflation uses attachToRoot false so the root gets layout params from parent without being
    // added. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(com.galridex.reader.R.layout.fragment_message, parent, false);
    if (attachToParent) parent.addView(root);
    return new FragmentMessageBinding(null, root);
  }
}
