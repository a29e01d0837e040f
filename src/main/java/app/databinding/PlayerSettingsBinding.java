/*
 * Holds typed references to the fragment_player_settings layout: three menu rows for captions,
 * quality and speed, each with its label text. inflate inflates without attaching, optionally adds
 * the view to the parent, and delegates to bind. bind looks up the six children by ID in order and
 * throws on the first one missing, naming its resource. A binding is constructed only when all six
 * lookups succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class PlayerSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the inflated root to LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The captions menu item
   *
   */
  @NonNull
  public final LinearLayoutCompat captionsLabel;

  /**
   * The captions label text
   *
   */
  @NonNull
  public final AppCompatTextView captionsLabelText;

  /**
   * The quality menu item
   *
   */
  @NonNull
  public final LinearLayoutCompat quality;

  /**
   * The quality label text
   *
   */
  @NonNull
  public final AppCompatTextView qualityText;

  /**
   * The speed menu item
   *
   */
  @NonNull
  public final LinearLayoutCompat speed;

  /**
   * The speed label text
   *
   */
  @NonNull
  public final AppCompatTextView speedText;

  /**
   * Private, so the only way to obtain an instance is through bind after all lookups succeed.
   */
  private PlayerSettingsBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayoutCompat captionsLabel,
      @NonNull final AppCompatTextView captionsLabelText,
      @NonNull final LinearLayoutCompat quality, @NonNull final AppCompatTextView qualityText,
      @NonNull final LinearLayoutCompat speed, @NonNull final AppCompatTextView speedText) {
    this.rootView = rootView;
    this.captionsLabel = captionsLabel;
    this.captionsLabelText = captionsLabelText;
    this.quality = quality;
    this.qualityText = qualityText;
    this.speed = speed;
    this.speedText = speedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSettingsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's root, not the parent. The optional
    // attach is done by addView just after.
    final View root = inflater.inflate(R.layout.fragment_player_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerSettingsBinding bind(@NonNull final View rootView) {
    // Identifiers for IDs we're looking for.
    int id;
    // Any failed lookup breaks out of this labeled block to reach the throw. A full set of views
    // returns from within it.
    missingId: {
      id = R.id.captions_label;
      final LinearLayoutCompat captionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (captionsLabel == null) {
        break missingId;
      }

      id = R.id.captions_label_text;
      final AppCompatTextView captionsLabelText = ViewBindings.findChildViewById(rootView, id);
      if (captionsLabelText == null) {
        break missingId;
      }

      id = R.id.quality;
      final LinearLayoutCompat quality = ViewBindings.findChildViewById(rootView, id);
      if (quality == null) {
        break missingId;
      }

      id = R.id.quality_text;
      final AppCompatTextView qualityText = ViewBindings.findChildViewById(rootView, id);
      if (qualityText == null) {
        break missingId;
      }

      id = R.id.speed;
      final LinearLayoutCompat speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speed_text;
      final AppCompatTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. That check happens
      // only after all six children were found.
      return new PlayerSettingsBinding((LinearLayout) rootView, captionsLabel, captionsLabelText,
          quality, qualityText, speed, speedText);
    }
    // id still holds the ID that failed. For example, a missing speed_text view gives a message
    // ending in a name like package:id/speed_text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
