/*
 * Binds a shimmer placeholder holding four card items. bind finds each card child by id, wraps it
 * in its own CardItemBinding, and stores the four with the ShimmerFrameLayout root. Lookups run
 * from card_1 to card_4, so when several are absent the exception names the earliest one. Nested
 * bindings for earlier cards are already built by the time a later lookup fails.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.galridex.reader.R;

public final class FourCardShimmerBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final CardItemBinding card1;

  @NonNull
  public final CardItemBinding card2;

  @NonNull
  public final CardItemBinding card3;

  @NonNull
  public final CardItemBinding card4;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  private FourCardShimmerBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull CardItemBinding card1, @NonNull CardItemBinding card2,
      @NonNull CardItemBinding card3, @NonNull CardItemBinding card4,
      @NonNull ShimmerFrameLayout shimmer) {
    this.rootView = rootView;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.shimmer = shimmer;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourCardShimmerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.card_1;
      View card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }
      // Each card view goes through CardItemBinding.bind. Any failure inside that call surfaces
      // from here, before the next card is looked up.
      CardItemBinding binding_card1 = CardItemBinding.bind(card1);

      id = R.id.card_2;
      View card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      CardItemBinding binding_card2 = CardItemBinding.bind(card2);

      id = R.id.card_3;
      View card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      CardItemBinding binding_card3 = CardItemBinding.bind(card3);

      id = R.id.card_4;
      View card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      CardItemBinding binding_card4 = CardItemBinding.bind(card4);

      // The root doubles as the shimmer field. Its cast comes after all four lookups, so a root of
      // the wrong type is only detected once every card has been found.
      ShimmerFrameLayout shimmer = (ShimmerFrameLayout) rootView;

      return new FourCardShimmerBinding((ShimmerFrameLayout) rootView, binding_card1,
          binding_card2, binding_card3, binding_card4, shimmer);
    }
    // Reached only through break missingId. id holds the card id assigned last, which is the one
    // whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
