package com.adsdk.oxdiscoveryplugin

import org.json.JSONObject

/**
 * The events that each platform receives through OxDiscoveryPlugin.trackEvent. Adjust gets the
 * impression revenue through trackEventRevenue, and this project has no Facebook or TA plug-in.
 */
val firebaseEvents = listOf(
    "Ad_Impression_Revenue",
    "AdLTV_OneDay_Top10Percent",
    "AdLTV_OneDay_Top20Percent",
    "AdLTV_OneDay_Top30Percent",
    "AdLTV_OneDay_Top40Percent",
    "AdLTV_OneDay_Top50Percent",
    "AdLTV_OneDay_Top60Percent",
    "Total_Ads_Revenue_001",
    "total_ads_revenue_fb",
    "Total_Ads_Revenue_m",
    "Total_Ads_Revenue_n",
)

val facebookEvents = emptyList<String>()

val TAEvents = emptyList<String>()

val adjustEvents = emptyList<String>()

private const val KEY_TOP10 = "isTop10"
private const val KEY_TOP20 = "isTop20"
private const val KEY_TOP30 = "isTop30"
private const val KEY_TOP40 = "isTop40"
private const val KEY_TOP50 = "isTop50"
private const val KEY_TOP60 = "isTop60"

fun toJson(iaaValueLtv: IaaValueLtv): String = JSONObject()
    .put(KEY_TOP10, iaaValueLtv.isTop10)
    .put(KEY_TOP20, iaaValueLtv.isTop20)
    .put(KEY_TOP30, iaaValueLtv.isTop30)
    .put(KEY_TOP40, iaaValueLtv.isTop40)
    .put(KEY_TOP50, iaaValueLtv.isTop50)
    .put(KEY_TOP60, iaaValueLtv.isTop60)
    .toString()

/**
 * Throws for null or malformed JSON; the caller then starts from a new IaaValueLtv.
 */
fun toIaaValueLtv(json: String?): IaaValueLtv {
    val obj = JSONObject(json)
    return IaaValueLtv().apply {
        isTop10 = obj.getBoolean(KEY_TOP10)
        isTop20 = obj.getBoolean(KEY_TOP20)
        isTop30 = obj.getBoolean(KEY_TOP30)
        isTop40 = obj.getBoolean(KEY_TOP40)
        isTop50 = obj.getBoolean(KEY_TOP50)
        isTop60 = obj.getBoolean(KEY_TOP60)
    }
}
