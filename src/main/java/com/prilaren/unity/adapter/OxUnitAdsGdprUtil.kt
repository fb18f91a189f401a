/*
 * Writes a GDPR consent flag into Unity Ads metadata and remembers in private preferences that one
 * was written, so startup sets a denial only before any choice exists.
 */
package com.prilaren.unity.adapter

import android.content.Context
import com.unity3d.ads.metadata.MetaData

object OxUnitAdsGdprUtil {

    private const val SP_FILE_NAME = "PrilaRen_pref_unity_ads_gdpr"
    private const val KEY_HAS_SET = "has_set"

    // Defaults to no consent when it has never been set before
    @Synchronized
    fun initUnityAdsGdprConsentIfShould(context: Context) {
        if (!context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_HAS_SET, false)) {
            setUnityAdsGdprConsent(context, false)
        }
    }

    @Synchronized
    fun setUnityAdsGdprConsent(context: Context, isAccepted: Boolean) {
        val metaData = MetaData(context)
        metaData.set("gdpr.consent", isAccepted)
        metaData.commit()
        // Only the fact of a choice is stored here; its value lives in the metadata.
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_HAS_SET, true).apply()
    }
}
