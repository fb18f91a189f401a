/*
 * Checks OxFirebasePlugin's Analytics calls: events, the ad_impression copy of revenue events,
 * user properties, the installation id, and consent taken from IAB TCF strings. Firebase calls are
 * read back in order as log lines under the FA tag, and errors under OxAdSdk.
 */
package com.prilaren.firebase.plugin

import android.os.Bundle
import com.adsdk.oxadjustplugin.initGame
import com.adsdk.android.ads.OxAdSdkManager
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OxFirebasePluginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = initGame(app)

    private fun firebase() = ShadowLog.getLogsForTag("FA").map { it.msg }

    @Test
    fun eventsUserPropertyAndAdImpressionMirror() {
        val params = Bundle().apply {
            putString("ad_platform", "MAX")
            putString("networkName", "AppLovin")
            putString("adformat", "BANNER")
            putString("adUnitIdentifier", "unit1")
            putDouble("revenue", 0.0025)
        }
        OxFirebasePlugin.trackEvent(app, "Ad_Impression_Revenue", params)
        // OxAdSdkManager's flag switches the ad_impression copy on. It is set for the second call
        // only and then cleared, since getInstance() hands back shared state.
        OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent = true
        OxFirebasePlugin.trackEvent(app, "Ad_Impression_Revenue", params)
        OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent = false
        OxFirebasePlugin.setUserProperty(app, "ad_ltv_level", "2")

        val logs = firebase()
        assertEquals(2, logs.count { it.startsWith("logEvent Ad_Impression_Revenue ") })
        // The copy renames the params to Firebase's ad_impression keys (networkName to ad_source,
        // adformat to ad_format, adUnitIdentifier to ad_unit_name, revenue to value) and adds
        // currency USD.
        assertEquals(
            listOf("logEvent ad_impression {ad_format=BANNER, ad_platform=MAX, ad_source=AppLovin, ad_unit_name=unit1, currency=USD, value=0.0025}"),
            logs.filter { it.startsWith("logEvent ad_impression") }
        )
        assertEquals("setUserProperty ad_ltv_level=2", logs.last())
    }

    @Test
    fun firebaseIdIsFetchedOnceThenKept() {
        // The id is fetched in the background, so the first call returns an empty string. Once the
        // main looper has run, the same id is returned on every call.
        assertEquals("", OxFirebasePlugin.getFirebaseId(app))
        ShadowLooper.idleMainLooper()
        val id = OxFirebasePlugin.getFirebaseId(app)
        assertTrue(id.isNotEmpty())
        assertEquals(id, OxFirebasePlugin.getFirebaseId(app))
    }

    @Test
    fun tcfConsentByPolicyVersion() {
        // Encodes real TC strings, each with the given TCF policy version and publisher purpose
        // consents.
        val v4 = TCStringEncoder.newBuilder().version(2).tcfPolicyVersion(4)
            .addPubPurposesConsent(1).addPubPurposesConsent(7).addPubPurposesConsent(3).encode()
        val v2 = TCStringEncoder.newBuilder().version(2).tcfPolicyVersion(2)
            .addPubPurposesConsent(1).addPubPurposesConsent(3).addPubPurposesConsent(4).encode()
        OxFirebasePlugin.logTCFConsent(app, v4)
        OxFirebasePlugin.logTCFConsent(app, v2)
        OxFirebasePlugin.logTCFConsent(app, "not a tc string")

        // Policy version 4 yields four consent types including AD_USER_DATA, while version 2
        // yields only three. The unparsable string sets no consent and logs an error, so FA holds
        // exactly two lines.
        assertEquals(
            listOf(
                "setConsent {AD_STORAGE=GRANTED, ANALYTICS_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=DENIED}",
                "setConsent {AD_STORAGE=GRANTED, ANALYTICS_STORAGE=GRANTED, AD_PERSONALIZATION=GRANTED}"
            ),
            firebase()
        )
        assertTrue(ShadowLog.getLogsForTag("OxAdSdk").any { it.msg.startsWith("logTCFConsent error") })
    }
}
