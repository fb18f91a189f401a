/*
 * Checks that OxApsManager registers with the Amazon Publisher Services stub from the app manifest
 * meta-data and requests a bid with the right size and slot for each format. Registration state
 * lives in statics, OxApsManager's sAppIdSet and the stub's AdRegistration, so setUp resets both
 * before a new activity is built. Tests edit the manifest meta-data through Robolectric's package
 * manager shadow to switch the interstitial style or remove the app id.
 */
package com.prilaren.amazon.adapter

import android.app.Activity
import com.adsdk.android.ads.util.ApsAdCallback
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OxApsManagerTest {
    private lateinit var activity: Activity

    /** Records the one answer to a bid request. */
    private class Answer : ApsAdCallback {
        var size: DTBAdSize? = null
        var failed = false
        var error: AdError? = null

        override fun onSuccess(response: DTBAdResponse) {
            // single() fails the test if a response carries anything other than exactly one size.
            size = response.dtbAds.single()
        }

        override fun onFailure(error: AdError?) {
            failed = true
            this.error = error
        }
    }

    @Before
    fun setUp() {
        // sAppIdSet is read with a null receiver, so it is static and would otherwise keep its
        // value from an earlier test in the same run.
        OxApsManager::class.java.getDeclaredField("sAppIdSet").apply { isAccessible = true }.setBoolean(null, false)
        AdRegistration.appId = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * This is the installed package's live meta-data Bundle; changes to it show up when
     * OxApsManager reads it later in the same test.
     */
    private fun metaData() = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData

    /**
     * The !! requires onSuccess to have run before the load call returns. A failure leaves size
     * null and throws here.
     */
    private fun load(load: (Answer) -> Unit) = Answer().also(load).size!!

    private fun assertSize(width: Int, height: Int, slot: String, size: DTBAdSize) {
        // Comparing lists reports width, height and slot together when any of them mismatches.
        assertEquals(listOf(width, height, slot), listOf(size.width, size.height, size.slotUUID))
    }

    @Test
    fun registersFromTheManifestAndLoadsEachFormat() {
        OxApsManager.initApsSdk(activity)
        OxApsManager.enableApsDebug(true)
        // The app id, network, MRAID settings and debug flags all come from initApsSdk and
        // enableApsDebug, read from the manifest meta-data.
        assertEquals("aps-app-id", AdRegistration.appId)
        assertEquals(DTBAdNetwork.MAX, AdRegistration.networkInfo!!.adNetwork)
        assertArrayEquals(arrayOf("1.0", "2.0", "3.0"), AdRegistration.mraidVersions)
        assertEquals(MRAIDPolicy.CUSTOM, AdRegistration.mraidPolicy)
        assertTrue(AdRegistration.loggingEnabled && AdRegistration.testingEnabled)
        assertTrue(OxApsManager.shouldLoadApsBanner(activity) && OxApsManager.shouldLoadApsMrec(activity))
        assertTrue(OxApsManager.shouldLoadApsInterstitial(activity) && OxApsManager.shouldLoadApsRewarded(activity))

        // On the default phone screen the banner is 320x50, the MREC 300x250 and the rewarded
        // request 320x480, each with its own slot id.
        assertSize(320, 50, "aps-banner-slot-id", load { OxApsManager.loadApsBannerAd(activity, it) })
        assertSize(300, 250, "aps-mrec-slot-id", load { OxApsManager.loadApsMrecAd(activity, it) })
        assertSize(320, 480, "aps-rewarded-slot-id", load { OxApsManager.loadApsRewardAd(activity, it) })
        // The default interstitial style asks for a DTBInterstitialAdSize, which the stub gives no
        // dimensions (0 by 0).
        val interstitial = load { OxApsManager.loadApsInterstitialAd(activity, it) }
        assertTrue(interstitial is DTBAdSize.DTBInterstitialAdSize)
        assertEquals("aps-interstitial-slot-id", interstitial.slotUUID)

        // Setting aps.interstitial.style to 2 turns the same slot into a 320x480 DTBVideo request.
        metaData().putInt("aps.interstitial.style", 2)
        val video = load { OxApsManager.loadApsInterstitialAd(activity, it) }
        assertTrue(video is DTBAdSize.DTBVideo)
        assertSize(320, 480, "aps-interstitial-slot-id", video)
    }

    // AppLovin keeps the screen size of each orientation for the whole process: the tablet is in landscape.
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletBannerIsALeaderboard() {
        OxApsManager.initApsSdk(activity)
        OxApsManager.shouldLoadApsBanner(activity)
        // On a 1280dp-wide landscape screen the banner request becomes a 728x90 leaderboard.
        assertSize(728, 90, "aps-banner-slot-id", load { OxApsManager.loadApsBannerAd(activity, it) })
    }

    @Test
    fun withoutAnAppIdNothingRegistersAndLoadsFail() {
        // With no aps.appid, initApsSdk leaves AdRegistration unregistered and every format
        // reports that it should not load.
        metaData().remove("aps.appid")
        OxApsManager.initApsSdk(activity)
        assertNull(AdRegistration.appId)
        assertFalse(OxApsManager.shouldLoadApsBanner(activity) || OxApsManager.shouldLoadApsMrec(activity))
        assertFalse(OxApsManager.shouldLoadApsInterstitial(activity) || OxApsManager.shouldLoadApsRewarded(activity))

        val answer = Answer()
        OxApsManager.loadApsRewardAd(activity, answer)
        // The failure does not arrive during the load call. It arrives only after the main looper
        // runs for 100 ms, and it carries a null AdError.
        assertFalse(answer.failed)
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(answer.failed)
        assertNull(answer.error)
    }
}
