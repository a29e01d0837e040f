/*
 * Inflates or binds a store offer item whose LinearLayoutCompat root contains one required image.
 * inflate builds the view from the layout resource and hands it to bind. bind finds the image by
 * id and wraps it, throwing if the image is absent.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.reader.R;

public final class OfferItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView offerImage;

  private OfferItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView offerImage) {
    this.rootView = rootView;
    this.offerImage = offerImage;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params. Attaching is
    // done by hand afterwards, so the returned view is the item root, not the parent.
    View root = inflater.inflate(R.layout.fragment_store_offers_item, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfferItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.offer_image;
      AppCompatImageView offerImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (offerImage == null) {
        break missingId;
      }

      // The root cast comes only after the image is found, so a root of the wrong type fails only
      // after a successful lookup.
      return new OfferItemBinding((LinearLayoutCompat) rootView, offerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
