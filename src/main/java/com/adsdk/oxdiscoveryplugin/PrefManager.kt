/*
 * Persists OxAdValueUtils' running totals and daily LTV state in the ox_discovery_plugin
 * SharedPreferences file. Every access looks up the file through OxAdSdkManager's context.
 * OxAdSdkManager.init must therefore have run first, or reading the lateinit context throws.
 */
package com.adsdk.oxdiscoveryplugin

import android.content.Context
import android.content.SharedPreferences
import com.adsdk.android.ads.OxAdSdkManager

/**
 * What OxAdValueUtils keeps between impressions, in SharedPreferences of OxAdSdkManager's context.
 */
object PrefManager {
    private const val SP_FILE_NAME = "ox_discovery_plugin"

    /**
     * This is a getter, not a stored value, so the file is looked up on each read and write rather
     * than when the object is first touched.
     */
    private val prefs: SharedPreferences
        get() = OxAdSdkManager.getInstance().context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Each troasCache value reads 0f until it is first written. The setters apply asynchronously,
     * but later reads already see the new value.
     */
    var troasCacheFB: Float
        get() = prefs.getFloat("troasCacheFB", 0f)
        set(value) = prefs.edit().putFloat("troasCacheFB", value).apply()

    var troasCache001: Float
        get() = prefs.getFloat("troasCache001", 0f)
        set(value) = prefs.edit().putFloat("troasCache001", value).apply()

    var troasCacheM: Float
        get() = prefs.getFloat("troasCacheM", 0f)
        set(value) = prefs.edit().putFloat("troasCacheM", value).apply()

    var troasCacheN: Float
        get() = prefs.getFloat("troasCacheN", 0f)
        set(value) = prefs.edit().putFloat("troasCacheN", value).apply()

    /** Today's revenue in micros. */
    var iaaValue: Long
        get() = prefs.getLong("iaaValue", 0)
        set(value) = prefs.edit().putLong("iaaValue", value).apply()

    /** When iaaValue's day started, -1 until first set. */
    var iaaLastTime: Long
        get() = prefs.getLong("iaaLastTime", -1)
        set(value) = prefs.edit().putLong("iaaLastTime", value).apply()

    /** Today's IaaValueLtv as JSON; null clears it. */
    var iaaLtvValue: String?
        get() = prefs.getString("iaaLtvValue", null)
        set(value) = prefs.edit().putString("iaaLtvValue", value).apply()
}
