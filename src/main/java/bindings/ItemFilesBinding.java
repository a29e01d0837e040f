/*
 * Abstract binding for the item_files layout with four public view fields, plus static inflate
 * helpers that build a concrete binding through ViewDataBinding.inflateInternal.
 * ItemImageTextBinding is a subclass that fills these fields from mapped slots.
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

import com.galridex.reader.R;

public abstract class ItemFilesBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView ivIcon;
    @NonNull
    public final AppCompatImageView ivImage;
    @NonNull
    public final AppCompatTextView txtTime;
    @NonNull
    public final AppCompatTextView txtTitle;

    /**
     * Stores the views as given, after the base class records the component, root and field count.
     */
    public ItemFilesBinding(Object component, View view, int variables, AppCompatImageView ivIcon, AppCompatImageView ivImage, AppCompatTextView txtTime, AppCompatTextView txtTitle) {
        super(component, view, variables);
        this.ivIcon = ivIcon;
        this.ivImage = ivImage;
        this.txtTime = txtTime;
        this.txtTitle = txtTitle;
    }

    /**
     * The three-argument form delegates with a null component.
     */
    public static ItemFilesBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, viewGroup, attachment, null);
    }

    /**
     * inflateInternal inflates item_files into viewGroup, attaching only when attachment is true,
     * and returns the binding for that layout typed by the call site.
     */
    public static ItemFilesBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachment, Object component) {
        return ViewDataBinding.inflateInternal(inflater, LayoutRes.item_files, viewGroup, attachment, component);
    }
}
