package com.prilaren.amazon.adapter

/**
 * Told whether the APS SDK is initialized, before OxApsManager requests a bid.
 */
interface ApsInitCallback {
    fun onResult(success: Boolean)
}
