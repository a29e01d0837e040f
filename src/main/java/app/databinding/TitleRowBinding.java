/*
 * Binds a title row whose LinearLayoutCompat root holds an icon, a title text and a view-more
 * image. bind looks them up in that order and returns an immutable holder when all three exist.
 * Otherwise it throws, naming the first one it could not find.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.reader.R;

public final class TitleRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView titleIcon;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final AppCompatImageView viewMore;

  private TitleRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView titleIcon, @NonNull AppCompatTextView txtTitle,
      @NonNull AppCompatImageView viewMore) {
    this.rootView = rootView;
    this.titleIcon = titleIcon;
    this.txtTitle = txtTitle;
    this.viewMore = viewMore;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.title_icon;
      // Each cast assumes the found view has the declared class. An id used by a view of another
      // type fails with ClassCastException instead of the missing-view exception.
      AppCompatImageView titleIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // If txt_title and view_more were both absent, the block would already have stopped at
      // txt_title and the message would name it.
      id = R.id.view_more;
      AppCompatImageView viewMore = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewMore == null) {
        break missingId;
      }

      // The root is cast only on success, after all three children have been found.
      return new TitleRowBinding((LinearLayoutCompat) rootView, titleIcon, txtTitle, viewMore);
    }
    // id still holds the id whose lookup returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
