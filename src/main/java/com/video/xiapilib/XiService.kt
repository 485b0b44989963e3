/*
 * Declares one Retrofit call that posts a form-encoded data field and emits the whole HTTP
 * Response, status included.
 */
package com.video.xiapilib

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

public interface XiService {
    /**
     * The path is relative, so Retrofit resolves it against its configured base URL.
     */
    @POST("in-app-liquidate")
    @FormUrlEncoded
    public fun postLiquidate(@Field("data") data : String?): Observable<Response<Any>>
}
