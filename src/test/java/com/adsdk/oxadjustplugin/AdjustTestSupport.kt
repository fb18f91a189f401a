package com.adsdk.oxadjustplugin

import android.Manifest
import android.app.Application
import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adsdk.android.ads.AdEventCallback
import com.adsdk.android.ads.AdjustTokens
import com.adsdk.android.ads.OxAdSdkManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * What the game does first: the ad SDK with its Adjust tokens, and Adjust offline, logging each
 * package, with its session started as when the game's activity resumes.
 */
fun initGame(context: Context) {
    val app = context.applicationContext as Application
    OxAdSdkManager.getInstance().init(context, object : AdEventCallback {
        override val adjustTokens = AdjustTokens(mapOf("level_up" to "abc123"))
    })
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    Adjust.switchToOfflineMode()
    Adjust.initSdk(AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX).apply { setLogLevel(LogLevel.VERBOSE) })
    Adjust.onResume()
}

/** Adjust's packages at path that hold all texts, once count of them are built (at most 10 s from now). */
fun adjustPackages(path: String, vararg texts: String, count: Int = 1): List<String> {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        val packages = ShadowLog.getLogsForTag("Adjust").map { it.msg }
            .filter { p -> p.startsWith("Path:      $path\n") && texts.all { p.contains(it) } }
        if (packages.size >= count || System.currentTimeMillis() > deadline) return packages
        Thread.sleep(50)
    }
}
