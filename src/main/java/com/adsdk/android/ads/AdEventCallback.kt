package com.adsdk.android.ads

/**
 * What the game hands in with OxAdSdkManager.init; null tokens send no event to Adjust.
 */
interface AdEventCallback {
    val adjustTokens: AdjustTokens?
}

/**
 * Maps event names to the Adjust event tokens that the game was given.
 */
class AdjustTokens(val adjustTokenMap: Map<String, String>)
