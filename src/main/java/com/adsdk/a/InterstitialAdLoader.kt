/*
 * Loads an AdMob interstitial for the configuration's ad unit id and shows it on request. The load
 * must succeed first. It stores the loaded ad and the mediation callback that onSuccess returns.
 * It also wires FullScreenEvents so that show, impression, click and dismiss reach that callback.
 * showAd relies on both lateinit fields being set by then.
 */
package com.adsdk.a

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

/**
 * Loads an AdMob interstitial, shown by showAd.
 */
class InterstitialAdLoader(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var adCallback: MediationInterstitialAdCallback

    fun loadAd() {
        InterstitialAd.load(adConfiguration.context, adConfiguration.adUnitId, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    adCallback = callback.onSuccess(this@InterstitialAdLoader)
                    // Failures to show go to the same onAdFailedToShow that showAd uses when it is
                    // given a Context that is not an Activity.
                    ad.fullScreenContentCallback = FullScreenEvents(adCallback, adCallback::onAdFailedToShow)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    callback.onFailure(error)
                }
            })
    }

    /**
     * Calling this before a successful load throws, because interstitialAd and adCallback are
     * lateinit and still unset.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            adCallback.onAdFailedToShow(notShownError())
        }
    }
}
