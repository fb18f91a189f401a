// Stand-in for Firebase Remote Config: the served SDK needs Google's backend. It answers from the
// defaults that the app sets; a key never set has the static source.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var defaults: Map<String, Any> = emptyMap()

    /** Replaces the defaults with the given ones. */
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults = HashMap(defaults)
        return Tasks.forResult(null)
    }

    fun getValue(key: String): FirebaseRemoteConfigValue {
        val value = defaults[key] ?: return FirebaseRemoteConfigValue(null, VALUE_SOURCE_STATIC)
        return FirebaseRemoteConfigValue(value.toString(), VALUE_SOURCE_DEFAULT)
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigValue(private val value: String?, val source: Int) {
    /** 0.0 for a key never set; throws when the value is no number. */
    fun asDouble(): Double = value?.toDouble() ?: 0.0
}
