/*
 * Forwards ad events and ad revenue from a Bundle to Adjust, and caches Adjust attribution values.
 * trackEvent reads event_type and mediation from the bundle to choose the event path, the revenue
 * path, or both. The event path looks up an Adjust token by event name in the map held by
 * OxAdSdkManager's event callback. The revenue path builds an AdjustAdRevenue whose source depends
 * on the mediation name. The three attribution getters return a value cached in
 * OxAdjustPreferenceManager. Otherwise they return an empty string and ask Adjust asynchronously
 * to fill the cache for a later call.
 */
package com.adsdk.oxadjustplugin

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.adsdk.android.ads.OxAdSdkManager

object OxAdjustPlugin {

    /**
     * 回调类
     */
    var callback: Callback? = null

    /**
     * These routing keys are not filtered out of the outgoing parameters, so event_type and
     * mediation are also sent as callback parameters.
     */
    private const val ADJUST_EVENT_TYPE = "event_type"

    // 本项目事件网络对应的key
    private const val AD_MEDIATION = "mediation"

    // 货币
    private const val PARAM_KEY_CURRENCY = "currency"

    // 广告格式类型
    private const val PARAM_KEY_AD_FORMAT = "ad_format"

    // 广告格式
    private const val PARAM_KEY_ADFORMAT = "adformat"

    // 本项目统计广告单元ID的key
    private const val PARAM_KEY_UNIT = "adUnitIdentifier"

    // adjust统计广告单元ID的key
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"

    // adjust统计广告单元ID的key
    private const val PARAM_KEY_AD_UNIT_ID = "ad_unit_id"

    // 网络名称
    private const val PARAM_KEY_NETWORK = "networkName"

    // 广告位置名称
    private const val PARAM_KEY_PLACEMENT = "placement"

    // 广告收益值
    private const val PARAM_KEY_VALUE = "value"

    /**
     * 广告事件追踪，如果统计类型是收益统计，将会在增加收益统计
     */
    fun trackEvent(event: String, params: Bundle?) {
        // A null bundle leaves eventType at 0, so nothing is tracked. A bundle without event_type
        // also reads 0 from getInt. A missing mediation key falls back to Max.
        var eventType = 0
        var mediation = "Max"

        if (params != null) {
            eventType = params.getInt(ADJUST_EVENT_TYPE)
            mediation = params.getString(AD_MEDIATION, "Max")
        }

        // 1: 事件  2: 收益  3: 事件和收益
        when (eventType) {
            // Any value other than 1, 2 or 3, including the default 0, matches no branch and is
            // dropped silently. With 3, the event is sent before the revenue, and both use the
            // same bundle.
            1 -> _trackEvent(event, params)
            2 -> _trackAdRevenue(mediation, params)
            3 -> {
                _trackEvent(event, params)
                _trackAdRevenue(mediation, params)
            }
        }
    }

    /**
     * 统计广告事件
     */
    private fun _trackEvent(eventName: String, params: Bundle?) {
        // A missing token holder or an empty map returns without logging. Only a missing token for
        // this specific event produces the warning below.
        val adjustTokens = OxAdSdkManager.getInstance().adEventCallback.adjustTokens
        if (adjustTokens == null) {
            return
        }

        val adjustTokenMap = adjustTokens.adjustTokenMap
        if (adjustTokenMap.isEmpty()) {
            return
        }

        // TextUtils.isEmpty covers both an absent key (a null token) and an empty token.
        val eventToken = adjustTokenMap[eventName]

        if (TextUtils.isEmpty(eventToken)) {
            Log.w(
                "OxAdSdk",
                "The token of event " + eventName + " isn't provided." + "So it will not be tracked to Adjust"
            )
            return
        }

        val event = AdjustEvent(eventToken)
        //设置好所需要的参数
        params?.keySet()?.forEach { k ->
            // 过滤收益相关的参数，不作为事件参数统计
            if (k != PARAM_KEY_VALUE && k != PARAM_KEY_CURRENCY) {
                // String concatenation turns a null value into the text null, which is not empty
                // and is still sent. Only values whose string form is empty are skipped.
                val value = "" + (params[k])
                if (!TextUtils.isEmpty(value)) {
                    event.addCallbackParameter(k, value)
                }
            }
        }
        //事件追踪
        Adjust.trackEvent(event)
    }

    /**
     * 广告收益追踪
     */
    private fun _trackAdRevenue(mediation: String, params: Bundle?) {
        // The comparison is exact and case-sensitive. Only the string Max maps to
        // applovin_max_sdk, and any other name, such as max, maps to admob_sdk.
        val source =
            if (mediation == "Max") "applovin_max_sdk"
            else "admob_sdk"
        val adRevenue = AdjustAdRevenue(source)

        if (params != null) {
            // Revenue is set only when both the value and the currency are present.
            // Bundle.getDouble returns 0.0 if the value was stored as another type.
            if (params.containsKey(PARAM_KEY_VALUE) && params.containsKey(PARAM_KEY_CURRENCY)) {
                adRevenue.setRevenue(
                    params.getDouble(PARAM_KEY_VALUE),
                    params.getString(PARAM_KEY_CURRENCY)
                )
            }

            if (params.containsKey(PARAM_KEY_AD_UNIT_IDENTIFIER)) {
                adRevenue.setAdRevenueUnit(params.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
            }

            if (params.containsKey(PARAM_KEY_NETWORK)) {
                adRevenue.setAdRevenueNetwork(params.getString(PARAM_KEY_NETWORK))
            }

            if (params.containsKey(PARAM_KEY_PLACEMENT)) {
                adRevenue.setAdRevenuePlacement(params.getString(PARAM_KEY_PLACEMENT))
            }

            // Partner parameters are added only for Max. The adformat value is renamed to
            // ad_format, and the ad unit identifier is duplicated under ad_unit_id.
            if (params.containsKey(PARAM_KEY_ADFORMAT)
                && mediation == "Max"
            ) {
                adRevenue.addPartnerParameter(
                    PARAM_KEY_AD_FORMAT,
                    params.getString(PARAM_KEY_ADFORMAT)
                )
            }

            if (params.containsKey(PARAM_KEY_AD_UNIT_IDENTIFIER)
                && mediation == "Max"
            ) {
                adRevenue.addPartnerParameter(
                    PARAM_KEY_AD_UNIT_ID,
                    params.getString(PARAM_KEY_AD_UNIT_IDENTIFIER)
                )
            }

            // Every key except value, currency, ad unit, network and placement is sent as a
            // callback parameter. This includes adformat, event_type and mediation.
            params.keySet()?.forEach { key ->
                if (key != PARAM_KEY_VALUE && key != PARAM_KEY_CURRENCY && key != PARAM_KEY_AD_UNIT_IDENTIFIER && key != PARAM_KEY_NETWORK && key != PARAM_KEY_PLACEMENT) {
                    val value = "" + (params[key])
                    if (!TextUtils.isEmpty(value)) {
                        adRevenue.addCallbackParameter(key, value)
                    }
                }
            }
        }
        //广告收益追踪
        Adjust.trackAdRevenue(adRevenue)
    }

    /**
     * Public entry point that skips the event_type routing, so revenue is sent whenever it is
     * called.
     */
    fun trackAdRevenue(mediation: String, params: Bundle?){
        _trackAdRevenue(mediation, params)
    }

    /**
     * 获得 adjust归因的Network
     */
    fun getNetworkByAttribution(): String {
        // The first call before attribution is cached returns an empty string. The Adjust callback
        // stores a non-empty network so that later calls return it. Any exception is printed and
        // also yields an empty string.
        try {
            val context= OxAdSdkManager.getInstance().context
            val network =
                OxAdjustPreferenceManager.getInstance(context).network
            if (!TextUtils.isEmpty(network)) {
                return network
            }
            Adjust.getAttribution { attribution ->
                val attributionNetwork = attribution.network

                if (attributionNetwork != null && !TextUtils.isEmpty(attributionNetwork)) {
                    OxAdjustPreferenceManager.getInstance(context).network =
                        attributionNetwork
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获得 adjust归因的Campaign
     */
    fun getCampaignByAttribution(): String {
        // Same cache-then-request pattern as the network getter, applied to the campaign.
        try {
            val context= OxAdSdkManager.getInstance().context
            val campaign =
                OxAdjustPreferenceManager.getInstance(context).campaign
            if (!TextUtils.isEmpty(campaign)) {
                return campaign
            }
            Adjust.getAttribution { attribution ->
                val attributionCampaign = attribution.campaign

                if (attributionCampaign != null && !TextUtils.isEmpty(attributionCampaign)) {
                    OxAdjustPreferenceManager.getInstance(context).campaign =
                        attributionCampaign
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获得 adjust归因的adid
     */
    fun getAdidByAttribution(): String {
        // Same pattern again, but the value comes from Adjust.getAdid instead of attribution.
        try {
            val context= OxAdSdkManager.getInstance().context
            val adid =
                OxAdjustPreferenceManager.getInstance(context).adid
            if (!TextUtils.isEmpty(adid)) {
                return adid
            }
            Adjust.getAdid { deviceAdid ->
                if (deviceAdid != null && !TextUtils.isEmpty(deviceAdid)) {
                    OxAdjustPreferenceManager.getInstance(context).adid = deviceAdid
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

}
