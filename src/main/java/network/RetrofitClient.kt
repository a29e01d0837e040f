package network

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.retrofit.NetworkResponseAdapterFactory
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.SessionUtility
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The Retrofit of the app's REST API (AppConfig BASE_URL). Like ApiClient, every call carries the
 * session's authToken, userId and orgId as query parameters and names the organisation's domain
 * as its Host. It is built again when the base URL has changed.
 */
object RetrofitClient {

    private var built: Retrofit? = null

    val retrofit: Retrofit
        @Synchronized get() {
            val base = AppConfig.getEndpointUrl("BASE_URL")
            built?.takeIf { it.baseUrl().toString() == base }?.let { return it }
            val http = OkHttpClient.Builder().addInterceptor { chain ->
                val app = ApplicationLevel.getInstance()
                val url = chain.request().url.newBuilder()
                    .setQueryParameter("authToken", app.sessionId)
                    .setQueryParameter("userId", app.getUserId() ?: "")
                    .setQueryParameter("orgId", app.getOrganisationId() ?: "")
                    .build()
                val request = chain.request().newBuilder().url(url)
                val domain = SessionUtility.getInstance(app).orgDomainName
                if (domain.isNotEmpty()) request.header("Host", domain)
                chain.proceed(request.build())
            }.build()
            return Retrofit.Builder().baseUrl(base).client(http)
                .addCallAdapterFactory(NetworkResponseAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().also { built = it }
        }
}
