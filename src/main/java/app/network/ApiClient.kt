package app.network

import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import com.pellarex.vfx.common.config.AppConfigBean
import com.google.gson.Gson
import io.reactivex.Observable
import net.alsanix.converter.GsonConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's backend; its base URL is the api_base_url setting.
 */
object ApiClient {

    interface ConfigService {
        @FormUrlEncoded
        @POST("config")
        fun getConfig(
            @Header("access-key") accessKey: String,
            @FieldMap params: Map<String, String>
        ): Observable<AppConfigBean>

        @FormUrlEncoded
        @POST("config")
        fun getDebugConfig(
            @Query("debug") debug: Int,
            @Header("access-key") accessKey: String,
            @FieldMap params: Map<String, String>
        ): Observable<AppConfigBean>
    }

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(CommonApplication.ins.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    val configService: ConfigService by lazy { retrofit.create(ConfigService::class.java) }
}
