package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class LoadingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * The view that shows the loading state
   *
   */
  @NonNull
  public final ProgressBar chapterProgress;

  /**
   * The root of the loading item
   *
   */
  @NonNull
  public final LinearLayoutCompat chapterProgressRoot;

  private LoadingItemBinding(@NonNull final LinearLayoutCompat rootView,
      @NonNull final ProgressBar chapterProgress,
      @NonNull final LinearLayoutCompat chapterProgressRoot) {
    this.rootView = rootView;
    this.chapterProgress = chapterProgress;
    this.chapterProgressRoot = chapterProgressRoot;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated unattached so the layout's own root comes back, then added by hand below. parent
    // must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingItemBinding bind(@NonNull final View rootView) {
    final ProgressBar chapterProgress = ViewBindings.findChildViewById(rootView, R.id.chapter_progress);
    // Only the progress bar needs a lookup. If it is missing, the error message names its
    // resource.
    if (chapterProgress == null) {
      final String missingId = rootView.getResources().getResourceName( R.id.chapter_progress);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is itself the progress root, so both fields hold the same view. A root of another
    // type throws ClassCastException.
    final LinearLayoutCompat chapterProgressRoot = (LinearLayoutCompat) rootView;

    return new LoadingItemBinding((LinearLayoutCompat) rootView, chapterProgress,
        chapterProgressRoot);
  }
}
