package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.AppResources;

/**
 * View binding for an error message block whose container is the root view itself.
 */
public final class ErrorMessageBinding implements H2.a_2 {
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
    missingId: {
      // The container needs no lookup, so it can never be the missing view. A root of the wrong
      // type throws ClassCastException instead.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      // This is the only id that can reach the missing-view error.
      id = AppResources.IdRes.txt_error_message;
      AppCompatTextView txtErrorMessage = (AppCompatTextView) H2.b_2.a(rootView, id);
      if (txtErrorMessage == null) {
        break missingId;
      }

      return new ErrorMessageBinding((LinearLayoutCompat) rootView, container, txtErrorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
