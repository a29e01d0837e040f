/*
 * Abstract data binding for the upload-image field item. It exposes the title, the card frame, the
 * icon and image views and the error text. Its static inflate methods inflate
 * item_field_upload_image through the data binding library, which builds the concrete subclass.
 */
package app.databinding;

import com.galridex.reader.R;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class ItemFieldUploadBinding extends ViewDataBinding {
  public final MaterialCardView frameUpload;

  public final AppCompatImageView ivIcon;

  public final AppCompatImageView ivImage;

  public final AppCompatTextView txtError;

  public final AppCompatTextView txtTitleUpload;

  protected ItemFieldUploadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView frameUpload, AppCompatImageView ivIcon, AppCompatImageView ivImage,
      AppCompatTextView txtError, AppCompatTextView txtTitleUpload) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameUpload = frameUpload;
    this.ivIcon = ivIcon;
    this.ivImage = ivImage;
    this.txtError = txtError;
    this.txtTitleUpload = txtTitleUpload;
  }

  @NonNull
  public static ItemFieldUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // The fetched default component is not kept; the overload below is called with a null
    // component.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  public static ItemFieldUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the caller must add the root to its container.
    return ViewDataBinding.<ItemFieldUploadBinding>inflateInternal(inflater, R.layout.item_field_upload_image, null, false, component);
  }
}
