// Stand-in for the Google Mobile Ads SDK (play-services-ads does not resolve here, and it is an ad
// service): a load for an ad unit id succeeds at once with a test ad made from that id, and an
// empty id fails with a LoadAdError. Only the members that the adapter and its loaders use.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    const val ERROR_DOMAIN = "com.google.android.gms.ads"

    @JvmStatic
    fun getVersion() = VersionInfo(23, 6, 1)
}

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int)

/** Answers a load: the ad made from the id, or the error for an empty id. */
internal fun answerLoad(adUnitId: String?, onLoaded: (String) -> Unit, onFailed: (LoadAdError) -> Unit) {
    if (adUnitId.isNullOrEmpty()) {
        onFailed(LoadAdError(1, "Invalid request: no ad unit id", MobileAds.ERROR_DOMAIN))
    } else {
        onLoaded(adUnitId)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

/** A banner: once loaded it shows a text naming its ad unit id. */
class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener = AdListener()

    fun loadAd(request: AdRequest) {
        answerLoad(adUnitId, { id ->
            addView(TextView(context).apply { text = "Test ad $id" })
            adListener.onAdLoaded()
        }, adListener::onAdFailedToLoad)
    }
}

open class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Full-screen ads of this stand-in are shown and dismissed at once. */
open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class AdLoader private constructor(
    private val adUnitId: String?,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener
) {
    fun loadAd(request: AdRequest) {
        answerLoad(adUnitId, { id ->
            nativeAdListener?.onNativeAdLoaded(NativeAd.testAd(id))
            adListener.onAdLoaded()
        }, adListener::onAdFailedToLoad)
    }

    class Builder(context: Context, private val adUnitId: String?) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener = AdListener()

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeAdListener, adListener)
    }
}
