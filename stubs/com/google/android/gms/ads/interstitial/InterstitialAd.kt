// Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not served here): see Ads.kt.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.answerLoad

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Shows the test ad, which is seen and dismissed at once. */
    fun show(activity: Activity) {
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdImpression()
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String?, request: AdRequest, callback: InterstitialAdLoadCallback) {
            answerLoad(adUnitId, { callback.onAdLoaded(InterstitialAd(it)) }, callback::onAdFailedToLoad)
        }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
