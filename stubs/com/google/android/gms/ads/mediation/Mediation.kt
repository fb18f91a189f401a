// Stand-in for the Google Mobile Ads SDK's mediation types (an ad service, not served here): what
// the ads SDK hands an adapter, and what the adapter answers it with.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

class MediationConfiguration

fun interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
}

interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    fun onSuccess(mediationAd: MediationAdT): MediationAdCallbackT

    fun onFailure(adError: AdError)
}

/** The server parameters hold what the publisher set up for this network, such as "parameter". */
open class MediationAdConfiguration(val context: Context, val serverParameters: Bundle)

class MediationBannerAdConfiguration(context: Context, serverParameters: Bundle, val adSize: AdSize) :
    MediationAdConfiguration(context, serverParameters)

class MediationInterstitialAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

class MediationRewardedAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

class MediationNativeAdConfiguration(context: Context, serverParameters: Bundle) :
    MediationAdConfiguration(context, serverParameters)

interface MediationBannerAd {
    fun getView(): View
}

interface MediationInterstitialAd {
    fun showAd(context: Context)
}

interface MediationRewardedAd {
    fun showAd(context: Context)
}

interface MediationAdCallback {
    fun reportAdImpression()
    fun reportAdClicked()
    fun onAdOpened()
    fun onAdClosed()
}

interface MediationBannerAdCallback : MediationAdCallback

interface MediationNativeAdCallback : MediationAdCallback

interface MediationInterstitialAdCallback : MediationAdCallback {
    fun onAdFailedToShow(adError: AdError)
}

interface MediationRewardedAdCallback : MediationAdCallback {
    fun onAdFailedToShow(adError: AdError)
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** A native ad as the ads SDK renders it, filled by the adapter. */
open class UnifiedNativeAdMapper {
    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var icon: NativeAd.Image? = null
    var images: List<NativeAd.Image> = emptyList()
    var advertiser: String? = null
    var starRating: Double? = null
    var store: String? = null
    var price: String? = null
}
