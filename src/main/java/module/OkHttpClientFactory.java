/*
 * Builds a fresh OkHttpClient on each call that gives up on connecting, or on a read that stays
 * silent, after 30 seconds.
 */
package module;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Provides the application's one OkHttpClient.
 */
public final class OkHttpClientFactory {
  private OkHttpClientFactory() {
  }

  public static OkHttpClient provide() {
    return new OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
  }
}
