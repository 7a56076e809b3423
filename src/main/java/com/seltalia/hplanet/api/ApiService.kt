/*
 * Declares the server's endpoints for Retrofit and builds the client that serves them. Each method
 * returns an RxJava Observable that sends its request only when subscribed. Most methods POST to a
 * path under the base URL, and most replies are read by Gson into a BaseResponse around the named
 * bean. The create method wires together the base URL, a header interceptor, the Gson converter
 * and the Rx call adapter, so every call made through the returned instance passes through all
 * four.
 */
package com.seltalia.hplanet.api

import com.google.gson.JsonObject
import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mvp.model.BannerBean
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CashoutChallengeBean
import com.seltalia.hplanet.mvp.model.ClickTurnBean
import com.seltalia.hplanet.mvp.model.CoinRecordBean
import com.seltalia.hplanet.mvp.model.ContributionBean
import com.seltalia.hplanet.mvp.model.CpdBean
import com.seltalia.hplanet.mvp.model.HotMsgBean
import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.PiggyBankBean
import com.seltalia.hplanet.mvp.model.RiskBean
import com.seltalia.hplanet.mvp.model.TaskCpdBean
import com.seltalia.hplanet.mvp.model.TurnBean
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import com.seltalia.hplanet.mvp.model.Version
import com.seltalia.hplanet.mvp.model.WalkBean
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean
import com.seltalia.hplanet.mvp.model.WithdrawActiveBean
import com.seltalia.hplanet.mvp.model.WithdrawBean
import com.seltalia.hplanet.mvp.model.WithdrawRecordBean
import com.seltalia.tanzhi.bean.ZsDowloadsBean
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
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

    /**
     * With Any? as the data type the reply may carry no data or any JSON. Gson then leaves the
     * data null or gives a plain map, list, string, number or boolean.
     */
    @POST("api/uploadDeviceInfo")
    fun uploadDeviceInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any?>>

    /**
     * Endpoints without a parameter still send a POST, with an empty body; the request then
     * carries nothing but its headers, the token among them.
     */
    @POST("api/getCashoutChallenge")
    fun getCashoutChallenge(): Observable<BaseResponse<CashoutChallengeBean>>

    @POST("api/getContribution")
    fun getContribution(): Observable<BaseResponse<ContributionBean>>

    @POST("api/receiveContribution")
    fun receiveContribution(): Observable<BaseResponse<Any?>>

    @POST("api/checkRiskUser")
    fun checkRiskUser(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<RiskBean>>

    @POST("api/reportRisk")
    fun reportRisk(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/uploadInfo")
    fun uploadInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/uploadExtraInfo")
    fun uploadExtraInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/reportAdScene")
    fun reportAdScene(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/reportAppOpen")
    fun reportAppOpen(): Observable<BaseResponse<Any>>

    /**
     * JsonObject leaves the data as a raw Gson tree, so the caller reads its fields by name and no
     * bean has to match the reply's shape.
     */
    @POST("api/getEcpmId")
    fun getEcpmId(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<JsonObject>>

    @POST("api/sendBehaviorLog")
    fun sendBehaviorLog(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<JsonObject>>

    @POST("api/getCoin")
    fun getCoin(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<JsonObject>>

    @POST("api/sendActivityLog")
    fun sendActivityLog(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<JsonObject>>

    @POST("api/reportAppIcon")
    fun reportAppIcon(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<JsonObject>>

    @POST("api/reportCarrierValue")
    fun reportCarrierValue(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/getBanner")
    fun getBanner(): Observable<BaseResponse<BannerBean>>

    @POST("api/getCpdData")
    fun getCpdData(): Observable<BaseResponse<MyCpdBean>>

    /**
     * Retrofit hands Gson the full generic return type, so the data array is read into a list of
     * CoinRecordBean rather than a list of maps.
     */
    @POST("api/getCoinRecord")
    fun getCoinRecord(): Observable<BaseResponse<List<CoinRecordBean>>>

    @POST("api/getCoinBalance")
    fun getCoinBalance(): Observable<BaseResponse<JsonObject>>

    @POST("api/getWalkInfo")
    fun getWalkInfo(): Observable<BaseResponse<WalkBean>>

    /**
     * The version check is the only request in this group that sends a body.
     */
    @POST("api/checkVersion")
    fun checkVersion(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Version>>
    @POST("api/getWithdrawInfo")
    fun getWithdrawInfo(): Observable<BaseResponse<WithdrawBean>>

    @POST("api/getWithdrawActive")
    fun getWithdrawActive(): Observable<BaseResponse<WithdrawActiveBean>>

    @POST("api/getWithdrawCpd")
    fun getWithdrawCpd(): Observable<BaseResponse<MyCpdBean>>

    @POST("api/withdraw")
    fun withdraw(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/getWithdrawRecord")
    fun getWithdrawRecord(): Observable<BaseResponse<List<WithdrawRecordBean>>>

    @POST("api/bindMobile")
    fun bindMobile(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>
    /**
     * The reply's data is read into CpdBean, while the related endpoints getCpdData and
     * getWithdrawCpd use MyCpdBean.
     */
    @POST("api/getCpd")
    fun getCpd(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<CpdBean>>

    /** The SYD try-play feed: the common parameters in the query, the feed's own in the body. */
    @POST("api/getSydAds")
    fun getSydAds(
        @QueryMap base: Map<String, @JvmSuppressWildcards Any>,
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<JsonObject>

    /**
     * This endpoint takes no body, so its reply can depend only on the headers, the token among
     * them.
     */
    @POST("api/zsDownloads")
    fun zsDownloads(): Observable<BaseResponse<ZsDowloadsBean>>

    @POST("api/getTaskCpdList")
    fun getTaskCpdList(): Observable<BaseResponse<TaskCpdBean>>

    /** A plain GET of a full URL (ad tracker links); the reply is not read. */
    @GET
    fun getJson(@Url url: String): Observable<JsonObject>

    @POST("api/getTurnTableMsg")
    fun getTurnTableMsg(): Observable<BaseResponse<TurnBean>>

    @POST("api/clickTurn")
    fun clickTurn(): Observable<BaseResponse<ClickTurnBean>>

    @POST("api/getUserTaskMsg")
    fun getUserTaskMsg(): Observable<BaseResponse<UserTaskMsgBean>>

    /**
     * Gson builds an ArrayList here because the declared type is already a concrete list class.
     */
    @POST("api/getMarqueeMsg")
    fun getMarqueeMsg(): Observable<BaseResponse<ArrayList<String>>>

    @POST("api/clickBottom")
    fun clickBottom(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/reportCarrier")
    fun reportCarrier(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/tempLogin")
    fun tempLogin(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>

    @POST("api/getMyInfo")
    fun getMyInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<MyInfo>>

    @POST("api/getHotMsg")
    fun getHotMsg(): Observable<BaseResponse<HotMsgBean>>

    @POST("api/submit")
    fun submit(): Observable<BaseResponse<Any>>

    @POST("api/reportKeys")
    fun reportKeys(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Any>>

    @POST("api/getAutoList")
    fun getAutoList(): Observable<BaseResponse<AutoListBean>>

    @POST("api/getWeekSign")
    fun getWeekSign(): Observable<BaseResponse<WeekSignMsgBean>>

    @POST("api/getPiggyBank")
    fun getPiggyBank(): Observable<BaseResponse<PiggyBankBean>>

    /**
     * The companion holds no instance, so each caller keeps the ApiService that create returns.
     */
    companion object {
        // Each call builds a fresh OkHttp client and Retrofit instance; nothing is cached here.
        fun create(): ApiService {
            // Retrofit's baseUrl throws unless the URL ends in a slash. The paths above have no
            // leading slash, so they are appended to the base's own path: a base ending in .../v1/
            // gives .../v1/api/getCoin. A path with a leading slash would replace the v1/ part.
            val baseUrl = MetaDataReader.readMetaData(WenshuApplication.getContext(), "SERVER_URL")
            // The interceptor reads the token when each request is sent, not when the client is
            // built, so a later login or guest account is picked up by the same instance. With no
            // token the header is sent empty, and header() replaces any token header already on
            // the request. It runs for every request of this client, including the full-URL GET of
            // getJson.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("token", UserManager.getInstance().token ?: "")
                            .build()
                    )
                }
                .build()
            // Gson turns the body maps into JSON and the replies into the declared types. The
            // adapter made by create() runs each request on the subscribing thread and sends it
            // again for every new subscriber, so the threading is chosen by whoever subscribes.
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
