/*
 * Adapts the APS bid callback to ApsAdCallback. The four subclasses add no behaviour, only a
 * distinct type for each ad format.
 */
package com.prilaren.amazon.adapter

import com.adsdk.android.ads.util.ApsAdCallback
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse

/**
 * Hands the answer to an APS bid request on to the caller's callback.
 */
open class ApsLoadCallback(private val callback: ApsAdCallback?) : DTBAdCallback {
    override fun onSuccess(response: DTBAdResponse) {
        // When the caller passed a null callback, the answer is dropped without notice.
        callback?.onSuccess(response)
    }

    override fun onFailure(error: AdError) {
        // Unlike the null error that ApsAdCallback allows for the uninitialized case, the error
        // forwarded here is never null.
        callback?.onFailure(error)
    }
}

class BannerLoadCallback(callback: ApsAdCallback?) : ApsLoadCallback(callback)

class InterstitialLoadCallback(callback: ApsAdCallback?) : ApsLoadCallback(callback)

class MrecLoadCallback(callback: ApsAdCallback?) : ApsLoadCallback(callback)

class RewardLoadCallback(callback: ApsAdCallback?) : ApsLoadCallback(callback)
