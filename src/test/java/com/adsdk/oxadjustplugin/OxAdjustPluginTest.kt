/*
 * Checks under Robolectric how OxAdjustPlugin turns game calls into Adjust traffic and answers
 * attribution queries. Each test starts from initGame(app), then asks adjustPackages for sent
 * packages by path and by lines they must contain, and reads warnings under the OxAdSdk log tag.
 */
package com.adsdk.oxadjustplugin

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OxAdjustPluginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = initGame(app)

    /**
     * Builds the Bundle a game call carries: event_type picks what is sent, and the fixed value
     * 0.5 is what every revenue package below must report.
     */
    private fun params(eventType: Int, mediation: String) = Bundle().apply {
        putInt("event_type", eventType)
        putString("mediation", mediation)
        putDouble("value", 0.5)
        putString("currency", "USD")
        putString("adformat", "BANNER")
        putString("adUnitIdentifier", "unit1")
    }

    @Test
    fun eventTypesTrackEventsAndAdRevenue() {
        // no_token has no event token, so a warning naming it is logged, and it is checked at the
        // OxAdSdk tag below.
        OxAdjustPlugin.trackEvent("no_token", params(1, "Max"))
        OxAdjustPlugin.trackEvent("level_up", params(1, "Max"))
        OxAdjustPlugin.trackEvent("level_up", params(2, "Admob"))
        OxAdjustPlugin.trackEvent("level_up", params(3, "Max"))
        OxAdjustPlugin.trackAdRevenue("Admob", params(0, "Admob"))

        // In the order read here, the three ad revenue packages are expected to come from the
        // Admob event_type 2 call, the Max event_type 3 call and the direct trackAdRevenue call;
        // all three report the 0.5 value as revenue.
        val (admob, max, direct) = adjustPackages("/ad_revenue", "revenue          0.5\n", count = 3)
        assertTrue(ShadowLog.getLogsForTag("OxAdSdk").any { it.msg.contains("event no_token isn't provided") })
        val events = adjustPackages("/event", "event_token      abc123\n")
        assertEquals(2, events.size)
        // Event packages keep the other params, such as adUnitIdentifier, in their JSON, but must
        // drop value and currency.
        events.forEach {
            assertTrue(it, it.contains("\"adUnitIdentifier\":\"unit1\""))
            assertFalse(it, it.contains("\"value\"") || it.contains("\"currency\""))
        }
        // An Admob source maps to admob_sdk and carries no partner params.
        assertTrue(admob, admob.contains("source           admob_sdk") && admob.contains("revenue          0.5"))
        assertFalse(admob, admob.contains("partner_params"))
        assertTrue(max, max.contains("source           applovin_max_sdk"))
        // Only the MAX package carries partner_params, built from adformat and adUnitIdentifier
        // under the keys ad_format and ad_unit_id.
        assertTrue(max, max.contains("partner_params   {\"ad_format\":\"BANNER\",\"ad_unit_id\":\"unit1\"}"))
        assertTrue(direct, direct.contains("source           admob_sdk"))
    }

    @Test
    fun attributionGettersAnswerFromTheCache() {
        // Before anything is cached, the getters return empty strings, not null. Afterwards they
        // return the values written through OxAdjustPreferenceManager, with no call to Adjust
        // needed.
        assertEquals("", OxAdjustPlugin.getNetworkByAttribution())
        assertEquals("", OxAdjustPlugin.getAdidByAttribution())
        OxAdjustPreferenceManager.getInstance(app).network = "Organic"
        OxAdjustPreferenceManager.getInstance(app).campaign = "spring"
        OxAdjustPreferenceManager.getInstance(app).adid = "adid-1"
        assertEquals("Organic", OxAdjustPlugin.getNetworkByAttribution())
        assertEquals("spring", OxAdjustPlugin.getCampaignByAttribution())
        assertEquals("adid-1", OxAdjustPlugin.getAdidByAttribution())
    }
}
