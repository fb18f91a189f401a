/*
 * Checks that OxUnitAdsGdprUtil stores Unity Ads GDPR consent in the unityads-metadata
 * preferences. The first init writes false when no choice exists, and a later init leaves an
 * explicitly set true in place.
 */
package com.prilaren.unity.adapter

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OxUnitAdsGdprUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun consent() = app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).all["gdpr.consent"]

    @Test
    fun defaultsToNoConsentOnceAndKeepsAnExplicitChoice() {
        OxUnitAdsGdprUtil.initUnityAdsGdprConsentIfShould(app)
        assertEquals(false, consent())
        OxUnitAdsGdprUtil.setUnityAdsGdprConsent(app, true)
        OxUnitAdsGdprUtil.initUnityAdsGdprConsentIfShould(app)
        assertEquals(true, consent())
    }
}
