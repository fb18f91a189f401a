package com.adsdk.oxdiscoveryplugin

import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.OxAdSdkManager
import com.adsdk.oxadjustplugin.OxAdjustPlugin
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prilaren.firebase.plugin.OxFirebasePlugin

/**
 * Sends OxAdValueUtils' events and revenue on to the platform plug-ins.
 */
object OxDiscoveryPlugin {

    /**
     * Sends the event to each platform whose event list holds it and that has a plug-in here.
     */
    fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        val platforms = OxAdValueUtils.handlerEventValue(eventName)
        if (platforms and OxAdValueUtils.PLATFORM_VALUE_FIREBASE != 0) {
            OxFirebasePlugin.trackEvent(context, eventName, params)
        }
        if (platforms and OxAdValueUtils.PLATFORM_VALUE_ADJUST != 0) {
            OxAdjustPlugin.trackEvent(eventName, params)
        }
    }

    fun trackEventRevenue(mediation: String, params: Bundle?) {
        OxAdjustPlugin.trackAdRevenue(mediation, params)
    }

    /**
     * The remote config value of key, or def when the key was never set.
     */
    fun getRcDouble(key: String, def: Double): Double {
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) def else value.asDouble()
    }

    fun onDailyLevelChanged(level: Int) {
        OxFirebasePlugin.setUserProperty(OxAdSdkManager.getInstance().context, "ad_ltv_level", level.toString())
    }
}
