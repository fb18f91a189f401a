// Stand-in for the Amazon Publisher Services SDK (not served; an ad service): registration keeps
// what the app sets, and a bid request answers from the requested sizes, with no auction.
package com.amazon.device.ads

import android.content.Context

object AdRegistration {
    var appId: String? = null
    var networkInfo: DTBAdNetworkInfo? = null
    var mraidVersions: Array<String> = emptyArray()
    var mraidPolicy: MRAIDPolicy? = null
    var loggingEnabled = false
    var testingEnabled = false

    @JvmStatic
    fun getInstance(appId: String, context: Context): AdRegistration {
        this.appId = appId
        return this
    }

    @JvmStatic
    fun isInitialized() = appId != null

    @JvmStatic
    fun setAdNetworkInfo(info: DTBAdNetworkInfo) {
        networkInfo = info
    }

    @JvmStatic
    fun setMRAIDSupportedVersions(versions: Array<String>) {
        mraidVersions = versions
    }

    @JvmStatic
    fun setMRAIDPolicy(policy: MRAIDPolicy) {
        mraidPolicy = policy
    }

    @JvmStatic
    fun enableLogging(enable: Boolean) {
        loggingEnabled = enable
    }

    @JvmStatic
    fun enableTesting(enable: Boolean) {
        testingEnabled = enable
    }
}

enum class DTBAdNetwork { MAX }

class DTBAdNetworkInfo(val adNetwork: DTBAdNetwork)

enum class MRAIDPolicy { CUSTOM }

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String?) {
    class DTBInterstitialAdSize(slotUUID: String?) : DTBAdSize(0, 0, slotUUID)

    class DTBVideo(width: Int, height: Int, slotUUID: String?) : DTBAdSize(width, height, slotUUID)
}

class AdError(val message: String)

class DTBAdResponse(val dtbAds: List<DTBAdSize>)

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: AdError)
}

class DTBAdRequest {
    private var sizes: List<DTBAdSize> = emptyList()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    /**
     * Answers at once, on the calling thread, with the requested sizes themselves as the bid and
     * no network request. The Amazon SDK's loadAd instead requests a bid from its ad server and
     * calls back later.
     */
    fun loadAd(callback: DTBAdCallback) {
        when {
            !AdRegistration.isInitialized() -> callback.onFailure(AdError("APS is not registered"))
            sizes.isEmpty() || sizes.any { it.slotUUID.isNullOrEmpty() } -> callback.onFailure(AdError("A size has no slot id"))
            else -> callback.onSuccess(DTBAdResponse(sizes))
        }
    }
}
