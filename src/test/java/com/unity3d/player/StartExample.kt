package com.unity3d.player

import com.adsdk.oxadjustplugin.adjustPackages
import com.adsdk.oxadjustplugin.initGame
import com.adsdk.oxdiscoveryplugin.OxAdValueUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The start (README): launches LocalActivity from the manifest under Robolectric, then does what
 * the game's scripts would: the ad SDK with its Adjust tokens, Adjust offline, and one MAX
 * impression's revenue report. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LocalActivity::class.java, launcher).setup().get()
        println("Started ${activity.componentName.className}, showing ${activity.mUnityPlayer.view.javaClass.simpleName}")

        initGame(activity)
        OxAdValueUtils.logMaxImpressionRevenue(activity, "main_menu", 0.0025, "US", "max-banner-unit", "AppLovin",
            "network-placement", "creative-1", "", "BANNER", 1)

        val revenue = adjustPackages("/ad_revenue", "source           applovin_max_sdk\n").single()
        println("To the game: " + ShadowLog.getLogsForTag("Unity").map { it.msg }.ifEmpty { "nothing" })
        ShadowLog.getLogsForTag("FA").forEach { println("To Firebase: ${it.msg}") }
        println("To Adjust: " + revenue.lines().filter { line ->
            listOf("Path:", "source", "revenue ", "currency", "partner_params").any { line.trim().startsWith(it) }
        }.joinToString("; ") { it.trim().replace(Regex("\\s+"), " ") })
    }
}
