package com.prilaren.amazon.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.adsdk.android.ads.util.ApsAdCallback
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdkUtils

/**
 * The shouldLoadXxx methods must run before the matching loadXxx. They read the slot id from
 * manifest metadata and cache it in the static fields below. Each load request uses the cached
 * value, which stays null until its check has run.
 */
object OxApsManager {
    private const val APS_APP_ID = "aps.appid"
    private const val APS_BANNER_SLOT_ID = "aps.banner.slotid"
    private const val APS_INTERSTITIAL_STYLE = "aps.interstitial.style"
    private const val APS_INTERSTITIAL_SLOT_ID = "aps.interstitial.slotid"
    private const val APS_MREC_SLOT_ID = "aps.mrec.slotid"
    private const val APS_REWARDED_SLOT_ID = "aps.rewarded.slotid"
    private var sApsBannerSlotId: String? = null
    private var sApsMrecSlotId: String? = null
    private var sApsInterstitialSlotId: String? = null
    private var sApsRewardedSlotId: String? = null
    private const val APS_STATIC_INTERSTITIAL = 1
    private const val APS_VIDEO_INTERSTITIAL = 2

    /**
     * Set once an APS app id was found and the APS SDK has been registered.
     */
    private var sAppIdSet = false

    /**
     * The work runs on the UI thread. When the manifest holds no app id, nothing is registered and
     * sAppIdSet stays false, so every shouldLoadXxx returns false.
     */
    fun initApsSdk(activity: Activity) {
        activity.runOnUiThread {
            val apsAppId = getApsAppId(activity)

            if (TextUtils.isEmpty(apsAppId)) {
                return@runOnUiThread
            }
            sAppIdSet = true
            AdRegistration.getInstance(apsAppId, activity)
            // Marks APS requests as coming through MAX mediation. The MRAID version list and
            // CUSTOM policy below are set once, at registration.
            AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        }
    }

    fun enableApsDebug(enable: Boolean) {
        AdRegistration.enableLogging(enable)
        AdRegistration.enableTesting(enable)
    }

    /**
     * Besides answering, this caches the banner slot id that loadApsBannerAd sends. It returns
     * false when the SDK was never registered or the key is absent or empty.
     */
    fun shouldLoadApsBanner(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        sApsBannerSlotId = getApsSlotId(context, APS_BANNER_SLOT_ID)

        return !TextUtils.isEmpty(sApsBannerSlotId)
    }

    /**
     * Loads an APS banner ad of size [MaxAdFormat.BANNER] or [MaxAdFormat.LEADER].
     *
     * @param context  A valid [Context].
     * @param callback [ApsAdCallback] for capturing events of an APS ad.
     */
    fun loadApsBannerAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit(object : ApsInitCallback {
            override fun onResult(success: Boolean) {
                if (!success) {
                    callback?.onFailure(null)
                    return
                }
                // Tablets request the LEADER size, all other devices BANNER. The width and height
                // come from MAX's format definition.
                val adFormat =
                    if (AppLovinSdkUtils.isTablet(context)) MaxAdFormat.LEADER else MaxAdFormat.BANNER
                val size = adFormat.size
                val dtbAdSize =
                    DTBAdSize(
                        size.width,
                        size.height,
                        sApsBannerSlotId
                    )
                val adLoader = DTBAdRequest()
                adLoader.setSizes(dtbAdSize)
                adLoader.loadAd(BannerLoadCallback(callback))
            }
        })
    }

    fun shouldLoadApsInterstitial(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        sApsInterstitialSlotId = getApsSlotId(context, APS_INTERSTITIAL_SLOT_ID)

        return !TextUtils.isEmpty(sApsInterstitialSlotId)
    }

    /**
     * Loads an APS interstitial ad, static or video depending on the style declared in AndroidManifest.
     *
     * @param context  A valid [Context].
     * @param callback [ApsAdCallback] for capturing events of an APS ad.
     */
    fun loadApsInterstitialAd(context: Context, callback: ApsAdCallback?) {
        checkApsInit(object : ApsInitCallback {
            override fun onResult(success: Boolean) {
                if (!success) {
                    callback?.onFailure(null)
                    return
                }
                // A missing style metadata value makes checkInterstitialStyle throw inside this
                // callback. Any value other than 1 or 2 logs and reports a failure.
                val dtbAdSize = when (checkInterstitialStyle(context)) {
                    APS_STATIC_INTERSTITIAL -> {
                        DTBAdSize.DTBInterstitialAdSize(sApsInterstitialSlotId)
                    }

                    APS_VIDEO_INTERSTITIAL -> {
                        DTBAdSize.DTBVideo(320, 480, sApsInterstitialSlotId)
                    }

                    else -> {
                        Log.w("PrilaRenLog", "Aps interstitial type not found")
                        callback?.onFailure(null)
                        return
                    }
                }
                val adLoader = DTBAdRequest()
                adLoader.setSizes(dtbAdSize)
                adLoader.loadAd(InterstitialLoadCallback(callback))
            }
        })
    }

    fun shouldLoadApsMrec(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        sApsMrecSlotId = getApsSlotId(context, APS_MREC_SLOT_ID)

        return !TextUtils.isEmpty(sApsMrecSlotId)
    }

    /**
     * Loads an APS Medium Rectangle (MREC) ad of size [MaxAdFormat.MREC].
     *
     * @param context  A valid [Context].
     * @param callback [ApsAdCallback] for capturing events of an APS ad.
     */
    fun loadApsMrecAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit(object : ApsInitCallback {
            override fun onResult(success: Boolean) {
                if (!success) {
                    callback?.onFailure(null)
                    return
                }
                val adFormat = MaxAdFormat.MREC
                val size = adFormat.size
                val dtbAdSize =
                    DTBAdSize(
                        size.width,
                        size.height,
                        sApsMrecSlotId
                    )
                val adLoader = DTBAdRequest()
                adLoader.setSizes(dtbAdSize)
                adLoader.loadAd(MrecLoadCallback(callback))
            }
        })
    }

    fun shouldLoadApsRewarded(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        sApsRewardedSlotId = getApsSlotId(context, APS_REWARDED_SLOT_ID)

        return !TextUtils.isEmpty(sApsRewardedSlotId)
    }

    /**
     * Loads an APS rewarded video ad of size 320x480.
     *
     * @param context  A valid [Context].
     * @param callback [ApsAdCallback] for capturing events of an APS ad.
     */
    fun loadApsRewardAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit(object : ApsInitCallback {
            override fun onResult(success: Boolean) {
                if (!success) {
                    callback?.onFailure(null)
                    return
                }
                // Rewarded ads are always requested as 320x480 video. Device type plays no part.
                val dtbAdSize = DTBAdSize.DTBVideo(320, 480, sApsRewardedSlotId)
                val adLoader = DTBAdRequest()
                adLoader.setSizes(dtbAdSize)
                adLoader.loadAd(RewardLoadCallback(callback))
            }
        })
    }

    /**
     * Returns the interstitial style declared in AndroidManifest; throws if it is missing.
     */
    private fun checkInterstitialStyle(context: Context): Int {
        val style = getApsInterstitialStyle(context)

        // -1 is the sentinel getApsInterstitialStyle returns when the key is absent.
        require(style != -1) { "$APS_INTERSTITIAL_STYLE must be declared in AndroidManifest.xml" }

        return style
    }

    private fun getApsInterstitialStyle(context: Context): Int {
        val value =
            ApsUtils.loadDefaultsFromMetadata(context, APS_INTERSTITIAL_STYLE)
                ?: return -1

        // The manifest value must be an integer. Any other type fails this cast with
        // ClassCastException.
        return value as Int
    }

    /**
     * Retrieve app ID from AndroidManifest.
     */
    private fun getApsAppId(context: Context): String {
        return ApsUtils.loadDefaultsFromMetadata(context, APS_APP_ID)?.toString() ?: ""
    }

    /**
     * Retrieve slot id from AndroidManifest.
     */
    private fun getApsSlotId(context: Context, slotKey: String): String? {
        // Returns null when the key is absent. toString lets numeric manifest values serve as slot
        // ids.
        return ApsUtils.loadDefaultsFromMetadata(context, slotKey)?.toString()
    }

    /**
     * Retries once after 100 ms on the main looper and reports whatever isInitialized says then.
     * No further retries follow. When already initialized, the callback runs at once on the
     * calling thread.
     */
    private fun checkApsInit(callback: ApsInitCallback) {
        if (AdRegistration.isInitialized()) {
            callback.onResult(true)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                callback.onResult(AdRegistration.isInitialized())
            }, 100)
        }
    }
}
