/*
 * Binds an empty-result layout whose LinearLayoutCompat root holds a message text and a title
 * text. bind casts the root first, then looks up the message before the title. If both are absent,
 * the exception names the message id.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.reader.R;

public final class NoResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final AppCompatTextView txtNoResultMessage;

  @NonNull
  public final AppCompatTextView txtNoResultTitle;

  private NoResultBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull AppCompatTextView txtNoResultMessage,
      @NonNull AppCompatTextView txtNoResultTitle) {
    this.rootView = rootView;
    this.container = container;
    this.txtNoResultMessage = txtNoResultMessage;
    this.txtNoResultTitle = txtNoResultTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static NoResultBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The root cast happens before any lookup, so a root of the wrong type fails with
      // ClassCastException ahead of any missing-child check.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.txt_no_result_message;
      AppCompatTextView txtNoResultMessage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtNoResultMessage == null) {
        break missingId;
      }

      id = R.id.txt_no_result_title;
      AppCompatTextView txtNoResultTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtNoResultTitle == null) {
        break missingId;
      }

      // The root is passed twice, as getRoot's value and as the public container field, so both
      // refer to the same view.
      return new NoResultBinding((LinearLayoutCompat) rootView, container, txtNoResultMessage,
          txtNoResultTitle);
    }
    // id still holds the last assigned id, the one whose lookup returned null; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
