/*
 * Abstract binding holding the pinned-messages screen's views: a back button, a top bar, the root,
 * a list and two titles. ActivityPinnedMessagesBinding locates them and passes them in through the
 * constructor, whose parameter order differs from the layout's slot order. The base
 * ViewDataBinding gets the component, root view and field count.
 */
package bindings;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PinnedMessagesLayoutBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageButton btnBack;
    @NonNull
    public final LinearLayoutCompat llTop;
    @NonNull
    public final RelativeLayout rlRoot;
    @NonNull
    public final RecyclerView rvPinnedMessages;
    @NonNull
    public final AppCompatTextView txtSubtitle;
    @NonNull
    public final AppCompatTextView txtTitle;

    /**
     * Each argument is stored as given, so callers must pass views in this exact order. Swapping
     * the two AppCompatTextView arguments would still compile but would silently exchange title
     * and subtitle.
     */
    public PinnedMessagesLayoutBinding(Object component, View view, int variables,
                                       AppCompatImageButton btnBack, LinearLayoutCompat llTop,
                                       RelativeLayout rlRoot, RecyclerView rvPinnedMessages,
                                       AppCompatTextView txtSubtitle, AppCompatTextView txtTitle) {
        super(component, view, variables);
        this.btnBack = btnBack;
        this.llTop = llTop;
        this.rlRoot = rlRoot;
        this.rvPinnedMessages = rvPinnedMessages;
        this.txtSubtitle = txtSubtitle;
        this.txtTitle = txtTitle;
    }
}
