/*
 * Robolectric tests that drive AdmobMediationAdapter through its load methods, using fake load
 * callbacks and a shared event recorder. Each load passes its ad unit id in the server parameter
 * bundle under "parameter". The tests check initialization and the version strings. They check
 * that banner and native ads take their ad unit ids and forward events, and that interstitial and
 * rewarded ads report their events in order when shown. They also check that an empty or missing
 * ad unit id makes every format fail.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.rewarded.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdmobMediationAdapterTest {
    private val adapter = AdmobMediationAdapter()
    /**
     * A real Robolectric activity, so showAd sees an Activity, while this activity's
     * applicationContext is not one.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** What the ads SDK hears of a loaded ad. */
    private class Events : MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback,
        MediationNativeAdCallback {
        val heard = mutableListOf<String>()
        override fun reportAdImpression() { heard += "impression" }
        override fun reportAdClicked() { heard += "click" }
        override fun onAdOpened() { heard += "opened" }
        override fun onAdClosed() { heard += "closed" }
        override fun onAdFailedToShow(adError: AdError) { heard += "failed to show" }
        override fun onUserEarnedReward(rewardItem: RewardItem) { heard += "reward ${rewardItem.amount} ${rewardItem.type}" }
    }

    /**
     * Stands in for the ads SDK's load callback. onSuccess stores the ad and hands back the shared
     * recorder, just as the SDK returns a callback. onFailure stores the error.
     */
    private class Load<AdT, CallbackT>(private val events: CallbackT) : MediationAdLoadCallback<AdT, CallbackT> {
        var ad: AdT? = null
        var error: AdError? = null
        override fun onSuccess(mediationAd: AdT): CallbackT = events.also { ad = mediationAd }
        override fun onFailure(adError: AdError) { error = adError }
    }

    /**
     * The adapter reads the ad unit id from this key through adUnitId's serverParameters lookup.
     */
    private fun unit(id: String) = Bundle().apply { putString("parameter", id) }

    @Test
    fun initializesAndReportsVersions() {
        var succeeded = false
        // Asserting right after the call expects the completion callback to run before initialize
        // returns.
        adapter.initialize(activity, { succeeded = true }, emptyList())
        assertTrue(succeeded)
        assertEquals("23.6.1", adapter.sdkVersionInfo.toString())
        assertEquals("23.6.100", adapter.versionInfo.toString())
    }

    @Test
    fun bannerAndNativeLoadAndReportTheirEvents() {
        val events = Events()
        val banner = Load<MediationBannerAd, MediationBannerAdCallback>(events)
        adapter.loadBannerAd(MediationBannerAdConfiguration(activity, unit("banner-unit"), AdSize(320, 50)), banner)
        val adView = banner.ad!!.getView() as AdView
        assertEquals("banner-unit", adView.adUnitId)
        // The listener's events are fired by hand. They reach the recorder only because onSuccess
        // already stored it as adCallback.
        adView.adListener.onAdImpression()
        adView.adListener.onAdClicked()

        val native = Load<UnifiedNativeAdMapper, MediationNativeAdCallback>(events)
        adapter.loadNativeAd(MediationNativeAdConfiguration(activity, unit("native-unit")), native)
        // These are the assets the loaded native ad carried for native-unit. NativeAdLoader copies
        // them into the mapper before calling onSuccess.
        assertEquals("Test ad", native.ad!!.headline)
        assertEquals("Native test ad of native-unit", native.ad!!.body)
        assertEquals("Open", native.ad!!.callToAction)
        // Only the banner's two events are recorded, because the native load adds none. The list
        // is therefore impression, then click.
        assertEquals(listOf("impression", "click"), events.heard)
    }

    @Test
    fun fullScreenAdsLoadAndShow() {
        val interstitialEvents = Events()
        val interstitial = Load<MediationInterstitialAd, MediationInterstitialAdCallback>(interstitialEvents)
        adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, unit("interstitial-unit")), interstitial)
        // Showing in an Activity yields opened, impression and closed. The application context
        // that follows adds failed to show through notShownError.
        interstitial.ad!!.showAd(activity)
        interstitial.ad!!.showAd(activity.applicationContext)
        assertEquals(listOf("opened", "impression", "closed", "failed to show"), interstitialEvents.heard)

        val rewardedEvents = Events()
        val rewarded = Load<MediationRewardedAd, MediationRewardedAdCallback>(rewardedEvents)
        adapter.loadRewardedAd(MediationRewardedAdConfiguration(activity, unit("rewarded-unit")), rewarded)
        rewarded.ad!!.showAd(activity)
        // The reward arrives between impression and closed, formatted as amount and then type.
        assertEquals(listOf("opened", "impression", "reward 1 reward", "closed"), rewardedEvents.heard)
    }

    @Test
    fun emptyAdUnitIdFailsEachLoad() {
        val loads = listOf(
            Load<MediationBannerAd, MediationBannerAdCallback>(Events()).also {
                adapter.loadBannerAd(MediationBannerAdConfiguration(activity, unit(""), AdSize(320, 50)), it)
            },
            Load<MediationInterstitialAd, MediationInterstitialAdCallback>(Events()).also {
                // A Bundle without the parameter key gives a null ad unit id, so this case covers
                // a missing id rather than an empty one.
                adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, Bundle()), it)
            },
            Load<MediationRewardedAd, MediationRewardedAdCallback>(Events()).also {
                adapter.loadRewardedAd(MediationRewardedAdConfiguration(activity, unit("")), it)
            },
            Load<UnifiedNativeAdMapper, MediationNativeAdCallback>(Events()).also {
                adapter.loadNativeAd(MediationNativeAdConfiguration(activity, unit("")), it)
            },
        )
        // Every format must fail: no ad is delivered and an error is recorded.
        loads.forEach {
            assertNull(it.ad)
            assertNotNull(it.error)
        }
    }
}
