/*
 * Binds an already inflated progress overlay, whose root must be a RelativeLayout, to its dimming
 * view and spinner. Only bind builds it, and it checks both views and fails at once when either is
 * missing. progressContainer and getRoot hand back the same root object.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * View binding for the included progress overlay: its container, the view that dims the screen
 * and the spinner.
 */
public final class ProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final View progressView;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressBinding(@NonNull RelativeLayout rootView, @NonNull View progressView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressContainer = rootView;
    this.progressView = progressView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the error names the view that was absent. If
    // progress_view is found but progress_bar is not, id holds progress_bar's id when the message
    // is built.
    int id = R.id.progress_view;
    View progressView = ViewBindings.findChildViewById(rootView, id);
    if (progressView != null) {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar != null) {
        // The cast throws ClassCastException when the root is not a RelativeLayout.
        return new ProgressBinding((RelativeLayout) rootView, progressView, progressBar);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
