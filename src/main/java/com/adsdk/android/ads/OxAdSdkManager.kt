package com.adsdk.android.ads

import android.content.Context

/**
 * The ad SDK's entry point: the game calls init with its context and the callback that hands in
 * its Adjust tokens; the plug-ins read both from here.
 */
class OxAdSdkManager private constructor() {

    lateinit var context: Context
        private set

    lateinit var adEventCallback: AdEventCallback
        private set

    /**
     * Whether Ad_Impression_Revenue is also logged to Firebase as its standard ad_impression.
     */
    var isLogFirebaseAdImpressionEvent = false

    fun init(context: Context, adEventCallback: AdEventCallback) {
        this.context = context.applicationContext
        this.adEventCallback = adEventCallback
    }

    companion object {
        private val instance = OxAdSdkManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
