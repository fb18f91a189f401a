package com.adsdk.a

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdCallback

/**
 * The AdMob ad unit id that the publisher set up for this network.
 */
internal val MediationAdConfiguration.adUnitId: String?
    get() = serverParameters.getString("parameter")

internal fun notShownError() = AdError(0, "A full-screen ad can only be shown from an Activity", "com.adsdk.a")

/**
 * Hands a loaded banner's or native ad's events on to the callback that the ads SDK returned for it.
 */
internal open class AdEvents : AdListener() {
    var adCallback: MediationAdCallback? = null

    override fun onAdImpression() {
        adCallback?.reportAdImpression()
    }

    override fun onAdClicked() {
        adCallback?.reportAdClicked()
    }

    override fun onAdOpened() {
        adCallback?.onAdOpened()
    }

    override fun onAdClosed() {
        adCallback?.onAdClosed()
    }
}

/**
 * Hands a full-screen ad's events on to the callback that the ads SDK returned for it.
 */
internal class FullScreenEvents(
    private val adCallback: MediationAdCallback,
    private val onFailedToShow: (AdError) -> Unit
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = adCallback.onAdOpened()

    override fun onAdImpression() = adCallback.reportAdImpression()

    override fun onAdClicked() = adCallback.reportAdClicked()

    override fun onAdFailedToShowFullScreenContent(error: AdError) = onFailedToShow(error)

    override fun onAdDismissedFullScreenContent() = adCallback.onAdClosed()
}
