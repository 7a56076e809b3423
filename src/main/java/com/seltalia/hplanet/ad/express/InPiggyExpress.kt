/*
 * Keeps one native feed ad ready to show later, held in a lazily created singleton. preload
 * decides whether a new ad is needed, makes an off-screen FrameLayout and starts loadAd once the
 * SDK config is ready; onAdLoaded puts a view for the first returned ad into that container.
 * showAd later gives the container to an ExpressAdCallback, or parks the callback while a load
 * runs. The shared loadState (0 none, 1 loading, 2 loaded) drives preload, showAd and every load
 * and render callback. Request, load, show, click, error and close events go to AdReportManager
 * with the current ad data and carrier.
 */
package com.seltalia.hplanet.ad.express

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.msdk.adapter.util.UIUtils
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.AdmobNativeAdOptions
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.seltalia.hplanet.R
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.ui.widgets.seekbar.BubbleUtils
import com.seltalia.hplanet.utils.ActivityHolder
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.ScreenUtils
import com.seltalia.hplanet.utils.TimeUtils
import com.seltalia.tanzhi.AdReportManager

class InPiggyExpress : GMSettingConfigCallback {
    /**
     * Set true whenever an ad is handed out, by showAd or by an express render success; onAdClosed
     * reads it and clears it, so at most one close is reported per show.
     */
    private var adShown = false
    /**
     * Passed unchanged to setAdStyleType in loadAd; nothing in this class assigns it another
     * value.
     */
    private var adStyleType = 1
    //ad的容器，一定要有宽高
    private var adContainer: FrameLayout? = null
    //广告信息
    private var unifiedNativeAd: GMUnifiedNativeAd? = null
    /**
     * Slot id read from AdSlotConfig on every loadAd and sent with every report, including the
     * request report made before any ad arrives.
     */
    private var adId = ""

    /**
     * Rearmed by loadAd and showAd and cleared after the first click, so the second click report
     * and the activity log go out once per show however often the user clicks.
     */
    private var needsClickReport = true//是否需要触发点击事件
    /**
     * Time of the last successful load; preload and showAd both pass it to the 50-minute check,
     * and 0 means no load has succeeded yet (preload tests lastLoadTime > 0).
     */
    private var lastLoadTime = 0L
    /**
     * Time preload last started a request; if loadState is still 1 once the 1-minute check on it
     * passes, preload treats the load as stalled and starts again.
     */
    private var preLoadTime = 0L
    //是否加载成功
    private var loadState = 0//0未加载 1加载中 2成功

    /**
     * At most one caller can wait here: showAd parks its callback while loadState is 1, and a
     * second showAd during the same load replaces the first. It is answered and cleared by a load
     * failure, a render failure or success, or the self-rendered path in onAdLoaded. destroyAd
     * clears it without telling it.
     */
    private var expressListener: ExpressAdCallback? = null

    /**
     * Set by preload and by showAd when a non-null carrier is passed; sent with every report, and
     * the exact value "PIGGY_VEDIO" adds an activity log on the first click.
     */
    private var carrier = ""
    /**
     * adCode, ecpm and adSource describe the network that filled the ad: they are copied from the
     * first loaded ad, copied again on express render success, and reset by destroyAd.
     */
    private var adCode = ""
    private var ecpm = ""
    private var adSource = 0
    /**
     * Comes only from showAd (null becomes empty) and is used only in the click activity log.
     */
    private var turntableKey = ""

    /**
     * Time the ad was handed out; onAdClosed reports a close only when the 3-second check on it
     * passes.
     */
    private var showTime = 0L

    /**
     * Listener shared by all self-rendered ads and attached in bindAdView. A click is reported on
     * every call; only the first click after loadAd or showAd adds a second report and, for the
     * carrier checked below, an activity log with the turntable key. onAdShow sends one report.
     * The express listener in createExpressView repeats the same click logic.
     */
    private val nativeAdListener = object : GMNativeAdListener{
        override fun onAdClick() {

            AdReportManager.reportAdEvent("1", "2", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
            if (needsClickReport) {
                AdReportManager.reportAdEvent("1", "4", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
                if (carrier.equals("PIGGY_VEDIO")) {
                    val eventMap = HashMap<String, Any>()
                    eventMap["carrierType"] = "PIGGY_DOWNLOAD"
                    eventMap["turntableKey"] = turntableKey

                    AppReporter.getInstance().sendActivityLog(
                            ActivityHolder.getCurrentActivity(), eventMap
                    )

                }
                needsClickReport = false
            }
        }

        override fun onAdShow() {
            AdReportManager.reportAdEvent("1", "3", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
        }

    }


    /**
     * 创建本地模版的nativeExpressView，该view在回调的时候已经展示
     */
    private fun createExpressView(ad: GMNativeAd): View? {
        // Inflates a wrapper layout whose inner FrameLayout is filled later in onRenderSuccess.
        // onAdLoaded adds this wrapper to adContainer straight away, so the ad content appears
        // only once rendering succeeds.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val expressView = inflater.inflate(R.layout.listitem_ad_native_express, null, false)
        try {
            val expressViewHolder = ExpressViewHolder()
            expressViewHolder.container = expressView.findViewById<View>(R.id.iv_listitem_express) as FrameLayout

            expressView.tag = expressViewHolder
            //处理dislike时机
            if (ad.hasDislike() && ActivityHolder.getCurrentActivity() != null) {
                ad.setDislikeCallback(
                    ActivityHolder.getCurrentActivity(),
                    object : GMDislikeCallback {
                        override fun onSelected(position: Int, value: String?) {
                            adContainer?.removeAllViews()
                            ActivityHolder.getCurrentActivity()?.finish()
                        }

                        override fun onCancel() {}
                        override fun onRefuse() {}
                        override fun onShow() {}
                    }
                )

            }
            //广告交互
            ad.nativeAdListener = object : GMNativeExpressAdListener {
                override fun onAdClick() {
                    AdReportManager.reportAdEvent("1", "2", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
                    if (needsClickReport) {
                        AdReportManager.reportAdEvent("1", "4", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)

                        if (carrier.equals("PIGGY_VEDIO")) {
                            val eventMap = HashMap<String, Any>()
                            eventMap["carrierType"] = "PIGGY_DOWNLOAD"
                            eventMap["turntableKey"] = turntableKey

                            AppReporter.getInstance().sendActivityLog(
                                    ActivityHolder.getCurrentActivity(), eventMap
                            )

                        }
                        needsClickReport = false
                    }
                }

                override fun onAdShow() {
                    AdReportManager.reportAdEvent("1", "3", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
                }

                // A failed render ends the load: the parked callback hears loadFail. The report
                // carries "onRenderFail" with the SDK's code and message. The wrapper view stays
                // in adContainer until the next preload calls destroyAd.
                override fun onRenderFail(view: View, msg: String, code: Int) {
                    LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 3、onRewardVideoLoadFail onError $code${msg}")
                    // A failed render clears the state to not loaded, so the next preload requests
                    // a fresh ad, and a parked callback learns that no ad comes.
                    loadState = 0
                    expressListener?.loadFail()
                    expressListener = null
                    AdReportManager.reportAdEvent("1", "7", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier, "onRenderFail", code.toString(), msg)
                }
                override fun onRenderSuccess(width: Float, height: Float) {
                    if (expressViewHolder.container != null) {
                        val expressView: View? = ad.expressView
                        // The SDK's -1/-2 pair equals Android's MATCH_PARENT/WRAP_CONTENT values
                        // and marks a template video, which fills the container. Otherwise the
                        // view is scaled to the screen width, keeping its aspect ratio. For
                        // example, 640x360 on a 1080-pixel-wide screen gives 1080 * 360 / 640 =
                        // 607.5, truncated to 607.
                        val layoutParams = if (width == -1f && height == -2f) {
                            //处理模版视频的宽高
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        } else {
                            val screenWidth = UIUtils.getScreenWidth(WenshuApplication.getContext())
                            FrameLayout.LayoutParams(
                                screenWidth,
                                (screenWidth * height / width).toInt()
                            )
                        }
                        // A view that already has a parent is not added, because Android throws
                        // when a view with a parent is added again; a repeated render therefore
                        // does not duplicate it.
                        if (expressView != null && expressView.parent == null) {
                            expressViewHolder.container!!.removeAllViews()
                            expressViewHolder.container!!.addView(expressView, layoutParams)
                        }
                    }
                    // renderSuccess runs only if a callback was parked; with none, the null-safe
                    // comparison is false and the ad stays in state 2 for a later showAd. When the
                    // callback returns true, the ad's network data is copied, the state drops to 0
                    // so the next preload fetches again, and showTime starts the close timer.
                    if(expressListener?.renderSuccess(adContainer) == true){
                        adCode = ad.adNetworkRitId
                        ecpm = ad.preEcpm
                        adSource = ad.adNetworkPlatformId
                        LogUtils.debug(ExpressLogger.getTag(), "gromore应用内网赚信息流 onRenderSuccess -> showAd->$adShown \n adcode->$adCode ecpm->$ecpm")
                        loadState = 0
                        adShown = true
                        showTime = System.currentTimeMillis()
                    }
                    // The parked callback is dropped whether it accepted the ad or not.
                    expressListener = null
                }
            }

            //设置视频监听
            ad.videoListener = object : GMVideoListener {
                override fun onVideoError(adError: AdError) {
                    AdReportManager.reportAdEvent("1", "7", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier, "onVideoError", adError.code.toString(), adError.message)
                }

                override fun onVideoCompleted() {}

                override fun onVideoPause() {}

                override fun onVideoStart() {}

                override fun onVideoResume() {}
            }
            // Rendering is asynchronous; its result arrives in onRenderFail or onRenderSuccess
            // above.
            ad.render()
        } catch (e: Exception) {
            // Any exception during setup is printed, and the inflated wrapper is still returned,
            // possibly with no listeners attached.
            e.printStackTrace()
        }
        return expressView
    }

    /**
     * 创建图组view
     */
    private fun createGroupPicView(ad: GMNativeAd): View? {
        // Follows the same pattern as the other self-rendered builders: inflate, fill the holder,
        // build a GMViewBinder with the same ids, bind through bindAdView, then load images with
        // Glide. Here the binder's main image is the first of three image slots.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val groupPicView = inflater.inflate(R.layout.listitem_ad_group_pic, null, false)
        val holder = GroupPicViewHolder()
        holder.titleView = groupPicView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
        holder.sourceView = groupPicView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
        holder.descView = groupPicView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
        holder.image1 = groupPicView.findViewById<View>(R.id.iv_listitem_image1) as ImageView
        holder.image2 = groupPicView.findViewById<View>(R.id.iv_listitem_image2) as ImageView
        holder.image3 = groupPicView.findViewById<View>(R.id.iv_listitem_image3) as ImageView
        holder.iconView = groupPicView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
        holder.setDislikeView(groupPicView.findViewById<View>(R.id.iv_listitem_dislike) as ImageView)
        holder.actionButton = groupPicView.findViewById<View>(R.id.btn_listitem_creative) as Button
        holder.setLogoLayout(groupPicView.findViewById(R.id.tt_ad_logo))
        val viewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_group_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image1)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon)
                .build()
        holder.setBinder(viewBinder)
        groupPicView.tag = holder
        bindAdView(groupPicView!!, holder, ad, viewBinder)

        //组图
        if (ad.imageList == null || ad.imageList.size < 3) {
            return groupPicView
        }
        // Only indexes 0 to 2 are used; any further images in the list are ignored.
        val image1 = ad.imageList[0]
        val image2 = ad.imageList[1]
        val image3 = ad.imageList[2]
        if (image1 != null && holder.image1 != null) {
            Glide.with(WenshuApplication.getContext()).load(image1).into(holder.image1!!)
        }
        if (image2 != null && holder.image2 != null) {
            Glide.with(WenshuApplication.getContext()).load(image2).into(holder.image2!!)
        }
        if (image3 != null && holder.image3 != null) {
            Glide.with(WenshuApplication.getContext()).load(image3).into(holder.image3!!)
        }
        return groupPicView
    }

    /**
     * 创建大图view
     */
    private fun createLargePicView(ad: GMNativeAd): View? {
        // Single-image variant: the main image comes from ad.imageUrl and is skipped when that URL
        // is null.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val largePicView = inflater.inflate(R.layout.listitem_ad_large_pic, null, false)
        val holder = LargePicViewHolder()
        holder.titleView = largePicView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
        holder.descView = largePicView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
        holder.sourceView = largePicView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
        holder.mainImage = largePicView.findViewById<View>(R.id.iv_listitem_image) as ImageView
        holder.iconView = largePicView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
        holder.setDislikeView(largePicView.findViewById<View>(R.id.iv_listitem_dislike) as ImageView)
        holder.actionButton = largePicView.findViewById<View>(R.id.btn_listitem_creative) as Button
        holder.setLogoLayout(largePicView.findViewById(R.id.tt_ad_logo))
        val viewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_large_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image)
                .callToActionId(R.id.btn_listitem_creative)
                .logoLayoutId(R.id.tt_ad_logo)
                .iconImageId(R.id.iv_listitem_icon)
                .build()
        holder.setBinder(viewBinder)
        largePicView.tag = holder
        bindAdView(largePicView!!, holder, ad, viewBinder)
        if (ad.imageUrl != null && holder.mainImage != null) {
            Glide.with(WenshuApplication.getContext()).load(ad.imageUrl).into(holder.mainImage!!)
        }
        return largePicView
    }

    /**
     * 创建小图view
     */
    private fun createSmallPicView(ad: GMNativeAd): View? {
        // Small-image variant, built the same way as the large one, with its own layout and holder
        // type.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val smallPicView = inflater.inflate(R.layout.listitem_ad_small_pic, null, false)
        val holder = SmallPicViewHolder()
        holder.titleView = smallPicView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
        holder.sourceView = smallPicView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
        holder.descView = smallPicView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
        holder.mainImage = smallPicView.findViewById<View>(R.id.iv_listitem_image) as ImageView
        holder.iconView = smallPicView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
        holder.setDislikeView(smallPicView.findViewById<View>(R.id.iv_listitem_dislike) as ImageView)
        holder.actionButton = smallPicView.findViewById<View>(R.id.btn_listitem_creative) as Button
        val viewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_small_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon)
                .build()
        holder.setBinder(viewBinder)
        smallPicView.tag = holder
        bindAdView(smallPicView!!, holder, ad, viewBinder)
        if (ad.imageUrl != null && holder.mainImage != null) {
            Glide.with(WenshuApplication.getContext()).load(ad.imageUrl).into(holder.mainImage!!)
        }
        return smallPicView
    }

    /**
     * 创建竖图view
     */
    private fun createVerticalPicView(ad: GMNativeAd): View? {
        // Vertical-image variant; its binder also maps the main image to iv_listitem_image, loaded
        // from ad.imageUrl.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val verticalPicView = inflater.inflate(R.layout.listitem_ad_vertical_pic, null, false)
        val holder = VerticalPicViewHolder()
        holder.titleView = verticalPicView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
        holder.sourceView = verticalPicView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
        holder.descView = verticalPicView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
        holder.mainImage = verticalPicView.findViewById(R.id.iv_listitem_image)
        holder.iconView = verticalPicView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
        holder.setDislikeView(verticalPicView.findViewById<View>(R.id.iv_listitem_dislike) as ImageView)
        holder.actionButton = verticalPicView.findViewById<View>(R.id.btn_listitem_creative) as Button
        holder.setLogoLayout(verticalPicView.findViewById(R.id.tt_ad_logo))
        val viewBinder =
            GMViewBinder.Builder(R.layout.listitem_ad_vertical_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .mainImageId(R.id.iv_listitem_image)
                .iconImageId(R.id.iv_listitem_icon)
                .callToActionId(R.id.btn_listitem_creative)
                .sourceId(R.id.tv_listitem_ad_source)
                .logoLayoutId(R.id.tt_ad_logo)
                .build()
        holder.setBinder(viewBinder)
        verticalPicView.tag = holder
        bindAdView(verticalPicView!!, holder, ad, viewBinder)
        if (ad.imageUrl != null && holder.mainImage != null) {
            Glide.with(WenshuApplication.getContext()).load(ad.imageUrl).into(holder.mainImage!!)
        }
        return verticalPicView
    }

    /**
     * 创建大视频view
     */
    private fun createLargeVideoView(ad: GMNativeAd): View? {
        // Used for image modes 5 and 15. The binder's media view id is the FrameLayout where the
        // SDK places the video, so no image is loaded here. Any exception is printed and the
        // inflated view is still returned.
        val inflater = LayoutInflater.from(WenshuApplication.getContext())
        val largeVideoView = inflater.inflate(R.layout.listitem_ad_large_video, null, false)
        try {
            val holder = VideoViewHolder()
            holder.titleView = largeVideoView.findViewById<View>(R.id.tv_listitem_ad_title) as TextView
            holder.descView = largeVideoView.findViewById<View>(R.id.tv_listitem_ad_desc) as TextView
            holder.sourceView = largeVideoView.findViewById<View>(R.id.tv_listitem_ad_source) as TextView
            holder.videoContainer = largeVideoView.findViewById<View>(R.id.iv_listitem_video) as FrameLayout
            holder.iconView = largeVideoView.findViewById<View>(R.id.iv_listitem_icon) as ImageView
            holder.setDislikeView(largeVideoView.findViewById<View>(R.id.iv_listitem_dislike) as ImageView)
            holder.actionButton = largeVideoView.findViewById<View>(R.id.btn_listitem_creative) as Button
            holder.setLogoLayout(largeVideoView.findViewById(R.id.tt_ad_logo))
            val viewBinder =
                GMViewBinder.Builder(R.layout.listitem_ad_large_video)
                    .titleId(R.id.tv_listitem_ad_title)
                    .sourceId(R.id.tv_listitem_ad_source)
                    .mediaViewIdId(R.id.iv_listitem_video)
                    .callToActionId(R.id.btn_listitem_creative)
                    .logoLayoutId(R.id.tt_ad_logo)
                    .iconImageId(R.id.iv_listitem_icon)
                    .build()
            holder.setBinder(viewBinder)
            largeVideoView.tag = holder
            // Replaces the video listener with one that ignores every event, so video errors from
            // these ads are not reported, unlike express ads.
            ad.videoListener = VideoErrorListener()
            bindAdView(largeVideoView!!, holder, ad, viewBinder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return largeVideoView
    }

    /**
     * 加载广告
     */
    private fun loadAd() {
        // Each load creates a new GMUnifiedNativeAd; preload has already destroyed the previous
        // one through destroyAd.
        needsClickReport = true
        adId = AdSlotConfig.getExpressId()
        unifiedNativeAd = GMUnifiedNativeAd(WenshuApplication.getContext(), adId)
        // The request is reported with empty code, ecpm and source, because no ad has been chosen
        // yet.
        AdReportManager.reportAdEvent("1", "6", "", adId, "", "", System.currentTimeMillis(), carrier)
        val admobNativeAdOptions = AdmobNativeAdOptions() //注意：admob的广告一定要设置AdChoicesPlacement
            .setAdChoicesPlacement(1) //Admob的模板广告请设置setRequestMultipleImages(true)
            .setRequestMultipleImages(true)
        admobNativeAdOptions.setReturnUrlsForImageAssets(true)

        // A 40x13 dp logo area pinned to the top right, applied through the GDT slot option built
        // below.
        val adLogoParams = FrameLayout.LayoutParams(
                BubbleUtils.dp2px(40),
                BubbleUtils.dp2px(13),
                Gravity.TOP or Gravity.RIGHT
        )
        val gdtOption = GMAdOptionUtil.getGMAdSlotGDTOption().setNativeAdLogoParams(adLogoParams)
        // Requests up to 3 ads sized to the screen width by 340; onAdLoaded uses only the first ad
        // of the list.
        val adSlot = GMAdSlotNative.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(gdtOption.build())
            .setAdmobNativeAdOptions(GMAdOptionUtil.getAdmobNativeAdOptions())
            .setAdStyleType(adStyleType)
            .setImageAdSize(
                ScreenUtils.getInstance(WenshuApplication.getContext()).getScreenWidth(),
                    340
            ) // 个性化模板广告高宽（单位dp）
            .setAdCount(3) //请求广告数量为1到3条
            .build()
        unifiedNativeAd?.loadAd(adSlot, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: List<GMNativeAd>) {
                LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 3、Gromore  onAdLoaded   isLoadSuccess=${loadState} ")
                // An empty list takes the failure path; the report carries "onAdLoadedEmpty" as
                // both reason and message.
                if (ads.isEmpty()) {
                    loadState = 0
                    expressListener?.loadFail()
                    expressListener = null
                    AdReportManager.reportAdEvent("1", "1", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier, "onAdLoadedEmpty", "999997", "onAdLoadedEmpty")
                    return
                }
                if (ads.size > 0) {
                    adContainer?.removeAllViews()
                    // The ad view goes into the off-screen container made in preload; the
                    // container is handed to the caller only in showAd.
                    // An image mode with no layout gives no view; that load fails like an empty one.
                    val adView = createAdView(ads[0]) ?: return onAdLoadedFail(AdError(999997, "onAdLoadedNoView"))
                    adContainer?.addView(adView)
                    // State 2 is set here even for an express ad that has not rendered yet, so a
                    // showAd in between hands out the container before its content arrives.
                    loadState = 2
                    // Starts the 50-minute window that preload and showAd check.
                    lastLoadTime = System.currentTimeMillis()
                    adCode = ads[0].adNetworkRitId
                    ecpm = ads[0].preEcpm
                    adSource = ads[0].adNetworkPlatformId
                    AdReportManager.reportAdEvent("1", "0", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
                    // A self-rendered ad is ready at once: a callback parked while it loaded gets it
                    // now (an express ad's gets it when it renders).
                    if (!ads[0].isExpressAd) expressListener?.let { showAd(it, null, turntableKey) }
                }

            }

            // Also reached directly when createAdView returns null. It resets the state, tells and
            // drops the parked callback, and reports the SDK's code and message.
            override fun onAdLoadedFail(adError: AdError) {
                LogUtils.error(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 3、load feed ad error : ${adError.code}, ${adError.message}")
                loadState = 0
                expressListener?.loadFail()
                expressListener = null
                AdReportManager.reportAdEvent("1", "1", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier, "", adError.code.toString(), adError.message.toString())
            }
        })
    }

    /**
     * Attaches the shared listener and builds the clickable views: the root, the text fields, the
     * icon and the media views of the holder type. The action button is the only creative view.
     * All of these are registered with the SDK, then the text, icon and action button are filled
     * from the ad data.
     */
    private fun bindAdView(contentView: View, adHolder: AdViewHolder, ad: GMNativeAd, viewBinder: GMViewBinder) {

        ad.nativeAdListener = nativeAdListener
        //可点击view的为视图容器+"需要与msdk交互的视图"
        val clickViews = arrayListOf<View>(contentView).apply {
            adHolder.sourceView?.let{
                add(it)
            }

            adHolder.titleView?.let{
                add(it)
            }


            adHolder.descView?.let{
                add(it)
            }

            adHolder.iconView?.let {
                add(it)
            }

            // The media views live on the subclasses, so each holder type is checked in turn; the
            // group holder adds all three images.
            if (adHolder is LargePicViewHolder) {
                adHolder.mainImage?.let {
                    add(it)
                }
            } else if (adHolder is SmallPicViewHolder) {
                adHolder.mainImage?.let {
                    add(it)
                }
            } else if (adHolder is VerticalPicViewHolder) {
                adHolder.mainImage?.let {
                    add(it)
                }

            } else if (adHolder is VideoViewHolder) {
                adHolder.videoContainer?.let {
                    add(it)
                }
            } else if (adHolder is GroupPicViewHolder) {
                adHolder.image1?.let {
                    add(it)
                }
                adHolder.image2?.let {
                    add(it)
                }
                adHolder.image3?.let {
                    add(it)
                }
            }
        }
        val creativeViews = arrayListOf<View>().apply {
            adHolder.actionButton?.let {
                add(it)
            }
        }
        //注意看，这块绑定creativeView意思是该区域可以响应对应的可点击事件
        ad.registerView(contentView as ViewGroup, clickViews, creativeViews, viewBinder)
        //建议直接调用数据接口设置图片
        adHolder.titleView?.text = ad.title
        adHolder.descView?.text = ad.description
        // An empty source falls back to a fixed label.
        adHolder.sourceView?.text = if (TextUtils.isEmpty(ad.source)) "广告来源" else ad.source
        val icon = ad.iconUrl
        if (icon != null) {
            adHolder.iconView?.let {
                Glide.with(WenshuApplication.getContext()).load(icon).into(it)
            }
        }
        val actionText: String
        val button: Button? = adHolder.actionButton
        // The marked types show the button: types 2 and 3, and type 4, use the ad's action text or
        // a default label when it is empty; type 5 always shows a fixed label. Any other type
        // hides the button; for example, type 4 with empty text shows the download label.
        when (ad.interactionType) {
            2, 3 //打开页面
            -> {
                button?.setVisibility(View.VISIBLE)
                actionText = if (TextUtils.isEmpty(ad.actionText)) "查看详情" else ad.actionText
                button?.setText(actionText)
            }
            4 //下载应用
            -> {
                button?.setVisibility(View.VISIBLE)
                actionText = if (TextUtils.isEmpty(ad.actionText)) "立即下载" else ad.actionText
                button?.setText(actionText)
            }
            5 //拨打
            -> {
                button?.setVisibility(View.VISIBLE)
                actionText = "立即拨打"
                button?.setText(actionText)
            }
            else -> {
                button?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Express ads are checked first, whatever their image mode. Self-rendered ads map by mode: 2
     * small, 3 large, 4 group, 5 and 15 large video, 16 vertical. Any other mode returns null,
     * which onAdLoaded turns into a load failure.
     */
    private fun createAdView(ad: GMNativeAd?): View? {
        if (ad != null && ad.isExpressAd) {
            return createExpressView(ad)
        }
        if (ad == null) {
            return null
        }
        // 按图片模式选择对应的自渲染样式
        if (ad.adImageMode == 2) {
            return createSmallPicView(ad)
        } else if (ad.adImageMode == 3) {
            return createLargePicView(ad)
        } else if (ad.adImageMode == 4) {
            return createGroupPicView(ad)
        } else if (ad.adImageMode == 5) {
            return createLargeVideoView(ad)
        } else if (ad.adImageMode == 16) {
            return createVerticalPicView(ad)
        } else if (ad.adImageMode == 15) {
            return createLargeVideoView(ad)
        }
        return null
    }




    /**
     * Stored as the wrapper's tag; onRenderSuccess adds the SDK-rendered view to its container.
     */
    private class ExpressViewHolder {
        var container: FrameLayout? = null
    }

    /**
     * Views read by bindAdView. setDislikeView, setLogoLayout and setBinder have empty bodies, so
     * the views and binder passed to them are not kept.
     */
    private open class AdViewHolder {
        var titleView: TextView? = null
        var descView: TextView? = null
        var sourceView: TextView? = null
        var iconView: ImageView? = null
        var actionButton: Button? = null

        fun setDislikeView(iv_listitem_dislike: ImageView?) {

        }

        fun setLogoLayout(tt_ad_logo: RelativeLayout?) {

        }

        fun setBinder(viewBinder: GMViewBinder?) {

        }

    }

    /**
     * The subclasses add only the media views that bindAdView makes clickable and that the
     * builders fill with Glide.
     */
    private class GroupPicViewHolder : AdViewHolder() {
        var image1: ImageView? = null
        var image2: ImageView? = null
        var image3: ImageView? = null
    }

    private class SmallPicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    private class VerticalPicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    /**
     * Holds the FrameLayout that the binder names as the media view.
     */
    private class VideoViewHolder : AdViewHolder() {
        var videoContainer: FrameLayout? = null
    }

    private class LargePicViewHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    /**
     * True only in state 2; after showAd or an accepted express render the state is 0, so this
     * turns false once an ad is handed out.
     */
    fun isLoaded() = loadState == 2


    /**
     * 预加载
     */
    fun preload(carrierType: String) {
        // With the config flag off, nothing is requested and the state is forced to 0. Any ad
        // already in the container is kept, but a later showAd answers loadFail.
        var isOpen = ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_EXPRESS", true)

        if(!isOpen){
            loadState = 0
            LogUtils.debug(ExpressLogger.getTag(), "信息流  不加载广告 load")
            return
        }

        // Reports a close for a shown ad before destroyAd below resets its code, ecpm and source.
        onAdClosed()
        carrier = carrierType
        val isLoadExpired = TimeUtils.isOverMinutes(lastLoadTime, 50)
        val isPreloadStalled = TimeUtils.isOverMinutes(preLoadTime, 1)

        LogUtils.debug(ExpressLogger.getTag(),
            "gromore应用内储钱罐网赚信息流--> 1、进入预加载 isLoadSuccess=${loadState} isOversped=${isLoadExpired} isPreingOversped=${isPreloadStalled}")

        // A new load starts in three cases: when nothing is loaded or loading; when a past load is
        // older than the 50-minute check, even if it is still in state 2; or when a load started
        // over a minute ago is still running. A fresh loaded ad, or a load under a minute old, is
        // left alone.
        if(loadState == 0 || (lastLoadTime > 0 && isLoadExpired) || (preLoadTime > 0 && isPreloadStalled && loadState == 1)){
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 2、执行预加载去了=${loadState}")
            preLoadTime = System.currentTimeMillis()
            loadState = 1
            // Releases the old ad and container before a new container is made; this also drops
            // any callback parked by showAd.
            destroyAd()
            adContainer = FrameLayout(WenshuApplication.getContext())
            // If the SDK config is not ready, this object is registered and configLoad runs loadAd
            // later; destroyAd unregisters it, so a restarted preload does not leave an older
            // registration behind.
            if (GMMediationAdSdk.configLoadSuccess()) loadAd() else
                GMMediationAdSdk.registerConfigCallback(this)
        }
    }

    /**
     * Called by the SDK once its config has loaded; this is the deferred start of loadAd.
     */
    override fun configLoad() {
        loadAd()
    }


    /**
     * 广告关闭时上报：已展示且展示超过3秒才上报
     */
    fun onAdClosed() {
        // Nothing is reported unless the ad was shown and the 3-second check on showTime passes;
        // the else branch leaves adShown true. For example, an ad closed 2 seconds after showing
        // is not reported then, but a preload after the 3 seconds have passed calls this again and
        // reports it. A report also sends the ad data to fetchEcpmId.
        if (TimeUtils.isOverSeconds(showTime, 3)&& adShown) {
            AdReportManager.reportAdEvent("1", "5", adCode, adId, ecpm, adSource.toString(), System.currentTimeMillis(), carrier)
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流 --> 关闭时调用 carrier->${carrier} adShowTime->${TimeUtils.isOverSeconds(showTime, 3)} -> showAd->$adShown \n adcode->$adCode ecpm->$ecpm")
            adShown = false
            val map = hashMapOf<String, Any>(
                    "adcode" to adCode,
                    "ecpm" to ecpm,
                    "adSource" to adSource,
                    "adType" to "1",
                    "adid" to adId,
                    "isAddCoin" to true
            )
            AppReporter.getInstance().fetchEcpmId(map)
        } else
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流 --> 未超过3秒 或 广告不展示 不上报")
    }

    /**
     * Empties and drops the container, clears the ad data, destroys the SDK ad, drops any parked
     * callback and unregisters the config callback. adShown, showTime and loadState are left
     * untouched.
     */
    fun destroyAd() {
        adContainer?.removeAllViews()
        adContainer = null

        adCode = ""
        ecpm = ""
        adSource = 0

        unifiedNativeAd?.destroy()
        expressListener = null
        GMMediationAdSdk.unregisterConfigCallback(this)
    }


    /**
     * Every callback is empty; createLargeVideoView uses it, so video events from those ads are
     * ignored.
     */
    class VideoErrorListener : GMVideoListener {
        override fun onVideoCompleted() {

        }

        override fun onVideoError(adError: AdError) {

        }

        override fun onVideoPause() {

        }

        override fun onVideoResume() {

        }

        override fun onVideoStart() {

        }

    }

    /**
     * While a load runs, the callback is parked and answered later: by this method again from
     * onAdLoaded for self-rendered ads, passing a null carrier so the current one stays, or by
     * renderSuccess for express ads. A null turntable key becomes an empty string.
     */
    fun showAd(callback: ExpressAdCallback?,carrierType: String?, turntableKey: String?) {
        this.turntableKey = turntableKey?:""
        carrierType?.let { carrier = it }
        val isLoadExpired = TimeUtils.isOverMinutes(lastLoadTime, 50)
        //如果正在加载，这里加入延迟
        if (loadState == 1) {
            expressListener = callback
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 3.9、广告加载中 LoadSuccess = ${loadState}")
            return
        }
        // This call answers directly, so any callback parked earlier is dropped without being
        // told.
        expressListener = null
        //LoadSuccess 0.不展示  1.正在加载  2.加载完成 展示


        if (loadState == 2  && !isLoadExpired) {
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 4、展示广告 LoadSuccess=${loadState} isOversped=$isLoadExpired")
            adShown = true
            showTime = System.currentTimeMillis()
            loadState = 0
            needsClickReport = true
            callback?.loadSuccess( adContainer)
        }else{
            LogUtils.debug(ExpressLogger.getTag(), "gromore应用内储钱罐网赚信息流--> 5、展示广告时失败了，广告可能超时45分钟  onError  ")
            loadState = 0
            callback?.loadFail()
        }

    }

    /**
     * A single shared instance, created on first access under a lock; every caller shares the
     * state above.
     */
    companion object {
        val instance: InPiggyExpress by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            InPiggyExpress()
        }
    }
}
