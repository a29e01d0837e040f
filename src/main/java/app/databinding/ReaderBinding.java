/*
 * Holds twenty-two views of the reader screen as public final fields: three cards, four buttons,
 * six icons, two linear layouts, a header layout, several text views and a seek bar. It declares
 * no binding variables and no inflate or bind method, so a subclass must find the views and pass
 * them in through the protected constructor, which stores each one unchanged. Callers read these
 * fields instead of looking views up by id.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class ReaderBinding extends ViewDataBinding {


  public final MaterialCardView mainCard;

  public final MaterialButton primaryButton;

  public final MaterialButton secondaryButton;

  public final Button cancelButton;

  public final AppCompatTextView titleText;

  public final Button actionButton;

  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final ImageView iconFour;

  public final ImageView iconFive;

  public final ImageView iconSix;

  public final LinearLayoutCompat layoutFirst;

  public final LinearLayoutCompat layoutSecond;

  public final AppCompatTextView countText;

  public final RelativeLayout headerLayout;

  public final MaterialCardView detailCard;

  public final TextView infoText;

  public final AppCompatSeekBar seekBar;

  public final AppCompatTextView startText;

  public final AppCompatTextView endText;

  public final MaterialCardView footerCard;

  /**
   * Argument order must match what the subclass passes. Several arguments share a type (two
   * MaterialButtons, two Buttons, three MaterialCardViews, six ImageViews and several
   * AppCompatTextViews), so swapping two of them still compiles but binds the wrong view.
   */
  protected ReaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView mainCard, MaterialButton primaryButton, MaterialButton secondaryButton,
      Button cancelButton, AppCompatTextView titleText, Button actionButton, ImageView iconOne,
      ImageView iconTwo, ImageView iconThree, ImageView iconFour, ImageView iconFive,
      ImageView iconSix, LinearLayoutCompat layoutFirst, LinearLayoutCompat layoutSecond,
      AppCompatTextView countText, RelativeLayout headerLayout, MaterialCardView detailCard,
      TextView infoText, AppCompatSeekBar seekBar, AppCompatTextView startText, AppCompatTextView endText,
      MaterialCardView footerCard) {
    // The first three arguments go to ViewDataBinding untouched. No view argument is checked for
    // null here.
    super(_bindingComponent, _root, _localFieldCount);
    this.mainCard = mainCard;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.cancelButton = cancelButton;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.countText = countText;
    this.headerLayout = headerLayout;
    this.detailCard = detailCard;
    this.infoText = infoText;
    this.seekBar = seekBar;
    this.startText = startText;
    this.endText = endText;
    this.footerCard = footerCard;
  }

}
