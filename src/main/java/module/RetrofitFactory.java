package module;

import api2.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the Retrofit that the injected repositories create their services from: the app's
 * REST API as network.RetrofitClient builds it (the session's auth parameters on every call, and
 * NetworkResponse results).
 */
public final class RetrofitFactory {
  private RetrofitFactory() {
  }

  public static Retrofit provide(OkHttpClient client) {
    return network.RetrofitClient.INSTANCE.getRetrofit();
  }
}
