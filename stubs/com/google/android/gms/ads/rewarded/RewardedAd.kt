// Stand-in for the Google Mobile Ads SDK's rewarded ad (an ad service, not served here): see Ads.kt.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.answerLoad

class RewardItem(val amount: Int, val type: String)

class RewardedAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Shows the test ad, which is watched to its end, earns one reward and is dismissed. */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdImpression()
            listener.onUserEarnedReward(RewardItem(1, "reward"))
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String?, request: AdRequest, callback: RewardedAdLoadCallback) {
            answerLoad(adUnitId, { callback.onAdLoaded(RewardedAd(it)) }, callback::onAdFailedToLoad)
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
