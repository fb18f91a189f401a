// Stand-in for Firebase Analytics: the served SDK disables itself here (no google_app_id) and needs
// Google's backend. It logs what it is given under the tag "FA" and keeps an app instance id.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {

    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name ${params?.keySet()?.sorted()?.associateWith { params.get(it) }}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "setUserProperty $name=$value")
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        Log.i(TAG, "setConsent ${consentSettings.toSortedMap()}")
    }

    /** An id made once per install and kept in the app's SharedPreferences. */
    fun getAppInstanceId(): Task<String> {
        val prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE)
        val id = prefs.getString("app_instance_id", null)
            ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString("app_instance_id", it).apply()
            }
        return Tasks.forResult(id)
    }

    companion object {
        private const val TAG = "FA"

        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics(context.applicationContext)
    }
}
