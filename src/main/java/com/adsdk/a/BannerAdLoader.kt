/*
 * Loads one AdView with the configuration's size and ad unit id and reports the outcome to the
 * mediation load callback. After a successful load, the AdView's listener forwards the banner's
 * events.
 */
package com.adsdk.a

import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

/**
 * Loads an AdMob banner of the configuration's size.
 */
class BannerAdLoader(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {
    private val adView = AdView(adConfiguration.context)

    fun loadAd() {
        adView.adSize = adConfiguration.adSize
        adView.adUnitId = adConfiguration.adUnitId
        // The listener is set before loadAd runs so that both load outcomes and the later ad
        // events are heard.
        adView.adListener = object : AdEvents() {
            override fun onAdLoaded() {
                // The callback that onSuccess returns is kept in AdEvents. Any event heard before
                // this point finds adCallback null and is dropped.
                adCallback = callback.onSuccess(this@BannerAdLoader)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                callback.onFailure(error)
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun getView(): View = adView
}
