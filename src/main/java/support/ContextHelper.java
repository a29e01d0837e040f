package support;

import android.content.Context;

/**
 * The application context, handed to the view models that need resources.
 */
public final class ContextHelper {
  private final Context context;

  public ContextHelper(Context context) {
    this.context = context;
  }
}
