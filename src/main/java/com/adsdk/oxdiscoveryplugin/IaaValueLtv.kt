package com.adsdk.oxdiscoveryplugin

/**
 * Today's once-a-day LTV tiers: each flag is true until that tier's event was sent today.
 */
class IaaValueLtv {
    var isTop10 = true
    var isTop20 = true
    var isTop30 = true
    var isTop40 = true
    var isTop50 = true
    var isTop60 = true
}
