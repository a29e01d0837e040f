package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.AppResources;

/**
 * View binding for one offer item. It holds a single required image view.
 */
public final class OfferItemBinding implements H2.a_2 {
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
    // Inflates with attach set to false so bind receives the item root. Adding to parent is done
    // by hand below.
    View root = inflater.inflate(AppResources.LayoutRes.fragment_store_offers_item, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfferItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.IdRes.offer_image;
      // This is the only lookup, so offer_image is the only id this method can report as missing.
      AppCompatImageView offerImage = (AppCompatImageView) H2.b_2.a(rootView, id);
      if (offerImage == null) {
        break missingId;
      }

      return new OfferItemBinding((LinearLayoutCompat) rootView, offerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
