// Stand-in for the Google Mobile Ads SDK's native ad (an ad service, not served here): see Ads.kt.
// Its test ad has a headline, body and call to action, and none of the other assets.
package com.google.android.gms.ads.nativead

class NativeAd private constructor(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
) {
    val icon: Image? = null
    val images: List<Image> = emptyList()
    val advertiser: String? = null
    val starRating: Double? = null
    val store: String? = null
    val price: String? = null

    abstract class Image

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    companion object {
        internal fun testAd(adUnitId: String) = NativeAd("Test ad", "Native test ad of $adUnitId", "Open")
    }
}
