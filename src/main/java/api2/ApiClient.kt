/*
 * Builds Retrofit clients for the backend. createClient targets baseUrl and adds client headers
 * and a bearer token through AuthInterceptor. createForBaseUrl targets a given URL and sends
 * session data as query parameters plus an Authorization header through QueryInterceptor.
 * createWithSession takes the second path only when SessionManager supplies an override URL. Both
 * builders use the same timeouts, Stetho interceptor, call adapter factory and converter order.
 */
package api2

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import app.attachment.SessionManager

abstract class ApiClient {
    companion object factory {
        /**
         * Only the companion can change this, and createClient force-unwraps it, so it must not be set
         * to null.
         */
        var baseUrl: String? = "https://backend.example/api/"
            // The setting "reader.backend" (the server stand-in in stubs/backend) takes the place
            // of the https host, as in AppConfig.
            get() = System.getProperty("reader.backend")
                ?.let { field?.replaceFirst(Regex("^https://[^/]+/"), it.removeSuffix("/") + "/") } ?: field
            private set

        /**
         * Returns null when no override URL is set. The client it returns carries
         * QueryInterceptor, not AuthInterceptor.
         */
        fun createWithSession(): Retrofit? {
            if (SessionManager.overrideBaseUrl() != null) {
                return createForBaseUrl(SessionManager.overrideBaseUrl()!!)
            }
            return null
        }

        fun createClient(withLogging: Boolean = true): Retrofit {
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            if (withLogging) {
                val logging = HttpLoggingInterceptor()
                logging.setLevel(HttpLoggingInterceptor.Level.NONE)
                httpClient.addInterceptor(logging)
            }

            // Application interceptors run in the order they are added, so logging sees the
            // request before AuthInterceptor adds its headers. Stetho, as a network interceptor,
            // sees the request as it is finally sent.
            httpClient
                .addNetworkInterceptor(StethoInterceptor())
                .addInterceptor(AuthInterceptor())

            val gson = GsonBuilder().serializeNulls().create()
            // Scalars is registered first so String and primitive bodies stay plain text. Gson
            // takes every other type and writes null fields as JSON null. Retrofit rejects a base
            // URL without a trailing slash, and the getter's rewrite keeps that slash.
            return Retrofit.Builder()
                .baseUrl(baseUrl!!)
                .addCallAdapterFactory(CallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build()
        }

        fun createForBaseUrl(baseUrl: String): Retrofit {
            val httpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(StethoInterceptor())
                .addInterceptor(
                    HttpLoggingInterceptor().apply {
                        setLevel(HttpLoggingInterceptor.Level.NONE)
                    },
                )
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            httpClient.addInterceptor(QueryInterceptor())

            val gson = GsonBuilder().serializeNulls().create()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(CallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build()
        }

        class AuthInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val requestBuilder = original.newBuilder()
                    .addHeader("X-APP-CLIENT", "android")
                    .addHeader("X-APP-CLIENT-TYPE", "learner")
                // addHeader appends, so a request that already carries one of these headers is
                // sent with both values.
                requestBuilder.addHeader("Authorization", "Bearer " + SessionManager.bearerToken())
                val request = requestBuilder.build()
                return chain.proceed(request)
            }
        }

        class QueryInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                // The values are read from SessionManager as each request is sent, so session
                // changes reach later requests without rebuilding the client. The URL's own query
                // parameters stay ahead of these.
                val urlBuilder = original.url
                    .newBuilder()
                    .addQueryParameter("orgId", SessionManager.orgId())
                    .addQueryParameter("userId", SessionManager.userId())
                    .addQueryParameter("authToken", SessionManager.authToken())
                    .addQueryParameter("mobile", "mobile")
                    .addQueryParameter("os", "android")
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("version", SessionManager.appVersion())
                    .build()

                // Requires a non-null authorizationHeader; otherwise intercept throws and the call
                // fails before it is sent.
                val request = original.newBuilder()
                    .addHeader("Authorization", SessionManager.authorizationHeader()!!)
                    .url(urlBuilder)
                    .build()
                return chain.proceed(request)
            }
        }
    }

}
