package module;

import network.RetrofitClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Provides the Retrofit that the injected repositories create their services from: the app's REST
 * API (RetrofitClient), where their paths such as users/{userId}/changePassword and
 * bs/organizations/{orgId}/suggest live, with the session on every call and NetworkResponse results.
 */
public final class RetrofitFactory {
  private RetrofitFactory() {
  }

  public static Retrofit provide(OkHttpClient client) {
    return RetrofitClient.INSTANCE.getRetrofit();
  }
}
