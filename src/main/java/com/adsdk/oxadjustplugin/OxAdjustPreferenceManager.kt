/*
 * Stores the network, campaign and adid strings in a private SharedPreferences file and reads each
 * one back as "" when it is absent. Each getInstance call builds a new wrapper, but every wrapper
 * reads and writes the same named file.
 */
package com.adsdk.oxadjustplugin

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the Adjust attribution values once they are known; each is "" until it is set.
 */
class OxAdjustPreferenceManager private constructor(private val prefs: SharedPreferences) {

    var network: String
        get() = prefs.getString(KEY_NETWORK, "") ?: ""
        set(value) = prefs.edit().putString(KEY_NETWORK, value).apply()

    var campaign: String
        get() = prefs.getString(KEY_CAMPAIGN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CAMPAIGN, value).apply()

    var adid: String
        get() = prefs.getString(KEY_ADID, "") ?: ""
        set(value) = prefs.edit().putString(KEY_ADID, value).apply()

    companion object {
        private const val SP_FILE_NAME = "ox_adjust_plugin"
        private const val KEY_NETWORK = "network"
        private const val KEY_CAMPAIGN = "campaign"
        private const val KEY_ADID = "adid"

        @JvmStatic
        fun getInstance(context: Context) =
            OxAdjustPreferenceManager(context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE))
    }
}
