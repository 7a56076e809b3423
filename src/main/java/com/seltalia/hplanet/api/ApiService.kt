package com.seltalia.hplanet.api

import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CashoutChallengeBean
import com.seltalia.hplanet.mvp.model.ContributionBean
import com.seltalia.hplanet.mvp.model.UserBean
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The app's server API. Its base URL is the manifest's SERVER_URL meta-data; every request
 * carries the logged-in user's token.
 */
interface ApiService {

    @POST("api/sendLoginSmsCode")
    fun sendLoginSmsCode(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/sendVerifyCode")
    fun sendVerifyCode(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/loginByWechat")
    fun loginByWechat(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>

    @POST("api/loginByMobile")
    fun loginByMobile(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>

    @POST("api/loginByMobileAndBind")
    fun loginByMobileAndBind(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>

    @POST("api/uploadDeviceInfo")
    fun uploadDeviceInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any?>>

    @POST("api/getCashoutChallenge")
    fun getCashoutChallenge(): Observable<BaseResponse<CashoutChallengeBean>>

    @POST("api/getContribution")
    fun getContribution(): Observable<BaseResponse<ContributionBean>>

    @POST("api/receiveContribution")
    fun receiveContribution(): Observable<BaseResponse<Any?>>

    companion object {
        fun create(): ApiService {
            val baseUrl = MetaDataReader.readMetaData(WenshuApplication.getContext(), "SERVER_URL")
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("token", UserManager.getInstance().token ?: "")
                            .build()
                    )
                }
                .build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
