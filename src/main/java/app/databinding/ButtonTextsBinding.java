/*
 * Abstract data-binding holder for a layout with one Material button and two text views. It only
 * stores the three views a subclass passes in; the base class keeps the binding component and the
 * root.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ButtonTextsBinding extends ViewDataBinding {
  public final MaterialButton actionButton;

  public final AppCompatTextView titleText;

  public final AppCompatTextView subtitleText;

  protected ButtonTextsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, AppCompatTextView titleText, AppCompatTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
}
