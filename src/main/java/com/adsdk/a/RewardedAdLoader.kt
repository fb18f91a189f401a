/*
 * Loads an AdMob rewarded ad for the configuration's ad unit id and shows it on request, following
 * the same load-then-show order as the interstitial loader. A successful load fills both lateinit
 * fields and wires FullScreenEvents to the returned mediation callback. showAd passes the reward
 * that the user earns on to that callback.
 */
package com.adsdk.a

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads an AdMob rewarded ad, shown by showAd; the reward reaches the mediation callback.
 */
class RewardedAdLoader(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {
    private lateinit var rewardedAd: RewardedAd
    private lateinit var adCallback: MediationRewardedAdCallback

    fun loadAd() {
        RewardedAd.load(adConfiguration.context, adConfiguration.adUnitId, AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    adCallback = callback.onSuccess(this@RewardedAdLoader)
                    // Opened, impression, click, dismiss and show failures all reach adCallback
                    // through this object.
                    ad.fullScreenContentCallback = FullScreenEvents(adCallback, adCallback::onAdFailedToShow)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    callback.onFailure(error)
                }
            })
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // The reward item is passed on unchanged. The other full-screen events come from the
            // FullScreenEvents set at load time.
            rewardedAd.show(context) { reward -> adCallback.onUserEarnedReward(reward) }
        } else {
            // A Context that is not an Activity can't show a full-screen ad, so the show fails at
            // once with notShownError.
            adCallback.onAdFailedToShow(notShownError())
        }
    }
}
