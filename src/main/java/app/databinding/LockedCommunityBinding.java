/*
 * Stores the title text, description text and join button of the locked community screen, as
 * passed in by a concrete subclass. Extending NoVariablesBinding, it marks the root as bound on
 * construction and has nothing else to rebind.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** The views of fragment_community_locked that its screen reads. */
public abstract class LockedCommunityBinding extends NoVariablesBinding {
  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView descriptionText;

  @NonNull
  public final com.google.android.material.button.MaterialButton joinButton;

  protected LockedCommunityBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView titleText, android.widget.TextView descriptionText, com.google.android.material.button.MaterialButton joinButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.joinButton = joinButton;
  }
}
