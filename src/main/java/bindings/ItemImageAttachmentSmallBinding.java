/*
 * View binding for the small image attachment item. bind looks up an image, a count text and an
 * overlay view under a FrameLayout root, then returns a holder of all three or throws naming the
 * first id it could not find. inflate creates the view tree and then runs bind on it.
 */
package bindings;

import res.Ids;
import res.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

public final class ItemImageAttachmentSmallBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final AppCompatImageView ivImage;
    @NonNull
    public final AppCompatTextView txtCount;
    @NonNull
    public final View viewBlack;

    private ItemImageAttachmentSmallBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView ivImage, @NonNull AppCompatTextView txtCount, @NonNull View viewBlack) {
        this.rootView = rootView;
        this.ivImage = ivImage;
        this.txtCount = txtCount;
        this.viewBlack = viewBlack;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageAttachmentSmallBinding bind(@NonNull View view) {
        // id always holds the id being looked up, so whichever lookup fails leaves its id here for
        // the error message.
        int id;
        missingId:
        {
            // Lookups run in the order iv_image, txt_count, view_black; for example, if iv_image
            // is found but txt_count is not, control leaves the block with id set to txt_count.
            id = Ids.iv_image;
            AppCompatImageView ivImage = ViewBindings.findChildViewById(view, id);
            if (ivImage != null) {
                id = Ids.txt_count;
                AppCompatTextView txtCount = ViewBindings.findChildViewById(view, id);
                if (txtCount != null) {
                    id = Ids.view_black;
                    View viewBlack = ViewBindings.findChildViewById(view, id);
                    if (viewBlack != null) {
                        // The root is cast to FrameLayout, so bind on a view of another type
                        // throws ClassCastException even when all three children exist.
                        return new ItemImageAttachmentSmallBinding((FrameLayout) view, ivImage, txtCount, viewBlack);
                    }
                    break missingId;
                }
            }
        }
        // Reached only when a lookup returned null; the resource name of id goes into the
        // exception text.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemImageAttachmentSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the root gets layout parameters from parent, then adds it
        // only if attachToParent is set.
        View root = inflater.inflate(LayoutRes.item_image_attachment_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs the same checks as for an existing view, so a layout missing any child fails here.
        return bind(root);
    }
}
