/*
 * Drives OxAdValueUtils' revenue reporting for MAX and AdMob impressions. It checks both what
 * reaches Firebase, read as log lines under the FA tag, and the Adjust ad revenue package that
 * follows. The daily and cumulative revenue events depend on running totals kept in PrefManager
 * and on thresholds from Firebase Remote Config. For that reason the tests read and set
 * PrefManager fields directly, and setUp clears the Remote Config defaults first.
 */
package com.adsdk.oxdiscoveryplugin

import com.adsdk.oxadjustplugin.adjustPackages
import com.adsdk.oxadjustplugin.initGame
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OxAdValueUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        initGame(app)
        // Clears the Remote Config defaults, so thresholds differ from the built-in ones only
        // where a test sets them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    private fun firebase() = ShadowLog.getLogsForTag("FA").map { it.msg }

    /**
     * The trailing space keeps one event name from also matching a longer name that starts with
     * it.
     */
    private fun events(name: String) = firebase().filter { it.startsWith("logEvent $name ") }

    /**
     * Amounts are in micros: 2500 gives value 0.0025 and 60_000 gives 0.06. The argument 3 is
     * reported as precisionType.
     */
    private fun admob(micros: Long) =
        OxAdValueUtils.logAdmobImpressionRevenue(app, "level_end", "unit2", "INTERSTITIAL", "AdMob Network", micros, 3, 4)

    @Test
    fun maxImpressionRevenueReachesFirebaseAndAdjust() {
        OxAdValueUtils.logMaxImpressionRevenue(app, "home", 0.0025, "US", "unit1", "AppLovin", "np", "cid", "", "BANNER", 2)

        val impression = events("Ad_Impression_Revenue").single()
        listOf("ad_platform=MAX", "placement=home", "value=0.0025", "revenue=0.0025", "adformat=BANNER",
            "adUnitIdentifier=unit1", "networkName=AppLovin", "currency=USD", "core_level=2").forEach {
            assertTrue(impression, impression.contains(it))
        }
        // single() fails unless exactly one Adjust ad revenue package matches both lines.
        adjustPackages("/ad_revenue", "revenue          0.0025\n", "source           applovin_max_sdk\n").single()
    }

    @Test
    fun admobImpressionRevenueReachesFirebaseAndAdjust() {
        admob(2500)

        val impression = events("Ad_Impression_Revenue").single()
        listOf("ad_platform=AdMob", "placement=level_end", "value=0.0025", "precisionType=3", "mediation=Admob").forEach {
            assertTrue(impression, impression.contains(it))
        }
        adjustPackages("/ad_revenue", "revenue          0.0025\n", "source           admob_sdk\n").single()
    }

    @Test
    fun dailyTiersFireOnceADayWithDefaultThresholds() {
        // The two impressions give 0.06 + 0.015 = 0.075 for the day. That reaches Top60Percent,
        // which fires only once, but not Top50Percent. Each impression still fires
        // Total_Ads_Revenue_001, while the fb, m and n events stay silent with the default
        // thresholds.
        admob(60_000)
        admob(15_000)
        assertEquals(1, events("AdLTV_OneDay_Top60Percent").size)
        assertTrue(events("AdLTV_OneDay_Top50Percent").isEmpty())
        // Only one user property is set, level 1, alongside the single Top60Percent event.
        assertEquals(listOf("setUserProperty ad_ltv_level=1"), firebase().filter { it.startsWith("setUserProperty") })
        assertEquals(2, events("Total_Ads_Revenue_001").size)
        listOf("total_ads_revenue_fb", "Total_Ads_Revenue_m", "Total_Ads_Revenue_n").forEach { assertTrue(events(it).isEmpty()) }

        // Another 0.01 lifts the day to 85_000 micros, which reaches Top50Percent; iaaValue keeps
        // the day's sum in micros.
        admob(10_000)
        assertEquals(1, events("AdLTV_OneDay_Top50Percent").size)
        assertEquals(85_000, PrefManager.iaaValue)

        // Moving the last impression two days back starts a new day. The sum restarts at this
        // impression's 60_000 and Top60Percent fires again, while Top40Percent stays unreached.
        PrefManager.iaaLastTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
        admob(60_000)
        assertEquals(60_000, PrefManager.iaaValue)
        assertEquals(2, events("AdLTV_OneDay_Top60Percent").size)
        assertTrue(events("AdLTV_OneDay_Top40Percent").isEmpty())
    }

    @Test
    fun revenueThresholdsComeFromRemoteConfig() {
        // A zero threshold turns its event off, so n and Top60Percent never fire below.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("adsdk_fb_threshold" to 0.05, "ads_revenue_threshold_m" to 0.03, "ads_revenue_threshold_n" to 0,
                "s_ad_top60percent" to 0, "s_ad_top50percent" to 0.04)
        )
        // 0.004 is under every threshold, so no Total_Ads_Revenue event is logged and the amount
        // waits in troasCache001.
        admob(4_000)
        assertTrue(firebase().none { it.startsWith("logEvent Total_Ads_Revenue") })
        assertEquals(0.004f, PrefManager.troasCache001)

        // The total reaches 0.004 + 0.056 = 0.06, which passes 0.05, 0.03 and 0.04. So _001, fb, m
        // and Top50Percent each fire once, and the m cache is back to 0 after firing.
        admob(56_000)
        assertEquals(1, events("Total_Ads_Revenue_001").size)
        assertEquals(1, events("total_ads_revenue_fb").size)
        assertEquals(1, events("Total_Ads_Revenue_m").size)
        assertTrue(events("Total_Ads_Revenue_n").isEmpty())
        assertTrue(events("AdLTV_OneDay_Top60Percent").isEmpty())
        assertEquals(1, events("AdLTV_OneDay_Top50Percent").size)
        assertEquals(0f, PrefManager.troasCacheM)
    }

    @Test
    fun eventPlatformMaskAndFloatSum() {
        // handlerEventValue maps a known event name to its platform mask and an unknown name to 0.
        // floatAndDouble adds a Float and a Double into a Float: 0.15f + 0.1 = 0.25f.
        assertEquals(OxAdValueUtils.PLATFORM_VALUE_FIREBASE, OxAdValueUtils.handlerEventValue("Ad_Impression_Revenue"))
        assertEquals(0, OxAdValueUtils.handlerEventValue("unknown_event"))
        assertEquals(0.25f, OxAdValueUtils.floatAndDouble(0.15f, 0.1))
    }
}
