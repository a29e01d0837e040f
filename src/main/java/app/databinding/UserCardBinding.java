/*
 * Holds four views of a user card (the card itself, an image and two text views) as public final
 * fields that a subclass fills through the protected constructor. The class has no binding
 * variables and no inflate methods.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class UserCardBinding extends ViewDataBinding {


  public final MaterialCardView cardUser;

  public final AppCompatImageView userImage;

  public final AppCompatTextView nameText;

  public final AppCompatTextView unblockText;

  /**
   * Views are stored as given, without null checks.
   */
  protected UserCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardUser, AppCompatImageView userImage, AppCompatTextView nameText,
      AppCompatTextView unblockText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardUser = cardUser;
    this.userImage = userImage;
    this.nameText = nameText;
    this.unblockText = unblockText;
  }

}
