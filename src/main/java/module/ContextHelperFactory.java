package module;

import android.content.Context;

import support.ContextHelper;

/**
 * Provides the application-wide ContextHelper over the application context.
 */
public final class ContextHelperFactory {
  private ContextHelperFactory() {
  }

  public static ContextHelper provide(Context context) {
    return new ContextHelper(context);
  }
}
