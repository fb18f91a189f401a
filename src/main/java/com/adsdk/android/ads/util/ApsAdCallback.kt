package com.adsdk.android.ads.util

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

/**
 * Receives the answer to an APS bid request made through OxApsManager; a null error means that
 * APS was not initialized.
 */
interface ApsAdCallback {
    fun onSuccess(response: DTBAdResponse)

    fun onFailure(error: AdError?)
}
