package module;

import api2.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the Retrofit that the injected repositories create their services from: the app's
 * backend, over the shared OkHttpClient.
 */
public final class RetrofitFactory {
  private RetrofitFactory() {
  }

  public static Retrofit provide(OkHttpClient client) {
    return new Retrofit.Builder()
        .baseUrl(ApiClient.factory.getBaseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }
}
