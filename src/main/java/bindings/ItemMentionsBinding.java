/*
 * Abstract binding for the item_mentions layout with two MaterialCardViews, an avatar image and
 * three text views as public fields. Subclasses supply the views in the constructor order card,
 * secondary card, avatar, name, initials, count. The static inflate helpers create the concrete
 * binding for item_mentions through ViewDataBinding.inflateInternal.
 */
package bindings;

import res.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

public abstract class ItemMentionsBinding extends ViewDataBinding {
    @NonNull
    public final MaterialCardView cardMain;
    @NonNull
    public final MaterialCardView cardSecondary;
    @NonNull
    public final AppCompatImageView ivAvatar;
    @NonNull
    public final AppCompatTextView txtName;
    @NonNull
    public final AppCompatTextView txtInitials;
    @NonNull
    public final AppCompatTextView txtCount;

    /**
     * Assigns each view to its field without checks; the superclass receives the component, root
     * view and field count first.
     */
    public ItemMentionsBinding(Object component, View view, int variables, MaterialCardView cardMain,
                               MaterialCardView cardSecondary,
                               AppCompatImageView ivAvatar, AppCompatTextView txtName,
                               AppCompatTextView txtInitials,
                               AppCompatTextView txtCount) {
        super(component, view, variables);
        this.cardMain = cardMain;
        this.cardSecondary = cardSecondary;
        this.ivAvatar = ivAvatar;
        this.txtName = txtName;
        this.txtInitials = txtInitials;
        this.txtCount = txtCount;
    }

    /**
     * Convenience form that passes a null component to the four-argument inflate.
     */
    public static ItemMentionsBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, viewGroup, attachment, null);
    }

    /**
     * Inflates item_mentions into viewGroup, attaching only when attachment is true. The returned
     * binding type is inferred from the call site, so a mismatch with the layout's binding class
     * fails at the cast.
     */
    public static ItemMentionsBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment, Object component) {
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.item_mentions, viewGroup, attachment, component);
    }
}
