// Stand-in for the Unity Ads SDK's MetaData (the SDK is not served): the values set are stored in
// the app's SharedPreferences on commit.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
    private val values = HashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        values[key] = value
        return true
    }

    fun commit() {
        val editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) ->
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}
