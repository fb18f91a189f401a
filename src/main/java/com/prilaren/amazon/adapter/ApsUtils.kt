package com.prilaren.amazon.adapter

import android.content.Context
import android.content.pm.PackageManager

object ApsUtils {

    /**
     * The app's manifest meta-data value under key, or null when there is none.
     */
    fun loadDefaultsFromMetadata(context: Context, key: String): Any? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)
}
