/*
 * Loads one AdMob native ad and copies its assets into this mapper, which is itself the ad that
 * the load callback receives. One AdEvents object serves two roles. It is the failure path of the
 * load. Once onSuccess returns a callback, it also forwards the ad's impression, click, open and
 * close events.
 */
package com.adsdk.a

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * Loads an AdMob native ad and maps the assets that it has.
 */
class NativeAdLoader(
    private val adConfiguration: MediationNativeAdConfiguration,
    private val callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : UnifiedNativeAdMapper() {

    fun loadAd() {
        val events = object : AdEvents() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                callback.onFailure(error)
            }
        }
        // The ad unit id comes from the server parameters. The listener is attached before the
        // request is sent.
        AdLoader.Builder(adConfiguration.context, adConfiguration.adUnitId)
            .forNativeAd { ad ->
                headline = ad.headline
                body = ad.body
                callToAction = ad.callToAction
                icon = ad.icon
                images = ad.images
                advertiser = ad.advertiser
                starRating = ad.starRating
                store = ad.store
                price = ad.price
                // The assets are copied before onSuccess, so the SDK receives an already filled
                // mapper. The callback it returns then gets every event that AdEvents forwards.
                events.adCallback = callback.onSuccess(this)
            }
            .withAdListener(events)
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
