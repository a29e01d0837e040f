/*
 * Binds an error-message layout. bind treats the LinearLayoutCompat root as the container and
 * looks up its one required text child by id. It either wraps both in an immutable holder or
 * throws, naming the absent id.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.reader.R;

public final class ErrorMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final AppCompatTextView txtErrorMessage;

  private ErrorMessageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull AppCompatTextView txtErrorMessage) {
    this.rootView = rootView;
    this.container = container;
    this.txtErrorMessage = txtErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorMessageBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump straight to the error path, with id still
    // holding the id that was not found.
    missingId: {
      // The root itself serves as the container. A root of another type fails here with
      // ClassCastException, before the missing-view check.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.txt_error_message;
      AppCompatTextView txtErrorMessage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtErrorMessage == null) {
        break missingId;
      }

      return new ErrorMessageBinding((LinearLayoutCompat) rootView, container, txtErrorMessage);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
