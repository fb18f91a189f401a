/*
 * Reads and writes one string, the Firebase id, in the ox_firebase_plugin SharedPreferences file,
 * returning "" until it is set.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the Firebase app instance id once it is known; "" until it is set.
 */
class OxFirebasePreferenceManager private constructor(private val prefs: SharedPreferences) {

    /**
     * The default already supplies "" for a missing key, so the elvis operator only covers a
     * stored null.
     */
    fun getFirebaseId(): String = prefs.getString(KEY_FIREBASE_ID, "") ?: ""

    fun setFirebaseId(id: String) {
        prefs.edit().putString(KEY_FIREBASE_ID, id).apply()
    }

    companion object {
        private const val SP_FILE_NAME = "ox_firebase_plugin"
        private const val KEY_FIREBASE_ID = "firebase_id"

        @JvmStatic
        fun getInstance(context: Context?) =
            OxFirebasePreferenceManager(context!!.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE))
    }
}
