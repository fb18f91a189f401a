/*
 * Records ad impression revenue reported by two mediation paths, sends it as analytics events, and
 * keeps running totals that trigger threshold events. Each public log method builds a Bundle and
 * sends it through OxDiscoveryPlugin.INSTANCE. It then passes the impression's amount in micros to
 * recorderIaaValue, which updates a per-day total, runs daily LTV tier checks in logLtvValue, and
 * feeds the four accumulators in LogTaichiTroasValue. State shared across calls lives in
 * PrefManager: the day total and its timestamp, once-a-day tier flags stored as JSON, and four
 * accumulator caches. Thresholds come from remote config through getRcDouble, and
 * handlerEventValue maps an event name to a bitmask of platforms.
 */
package com.adsdk.oxdiscoveryplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class OxAdValueUtils {
    public static final String PARAM_KEY_AD_PLATFORM = "ad_platform";
    public static final String PARAM_KEY_NETWORK_NAME = "networkName";
    public static final String PARAM_KEY_NETWORK_PLACEMENT = "networkPlacement";
    public static final String PARAM_KEY_CREATIVE_IDENTIFIER = "creativeIdentifier";
    public static final String PARAM_KEY_ADFORMAT = "adformat";
    public static final String PARAM_KEY_COUNTRY = "country";
    public static final String PARAM_KEY_CURRENCY = "currency";
    public static final String PARAM_KEY_REVENUE = "revenue";
    public static final String PARAM_KEY_PLACEMENT = "placement";
    public static final String PARAM_KEY_CORE_LEVEL = "core_level";
    public static final String PARAM_KEY_PRECISION_TYPE = "precisionType";
    public static final String AD_PLATFORM_MAX = "MAX";
    public static final String AD_PLATFORM_ADMOB = "AdMob";
    private static final int defaultValue = 0;
    public static final String PARAM_KEY_VALUE = "value";
    public static final String ADJUST_EVENT_TYPE = "event_type";
    public static final String AD_MEDIATION = "mediation";
    public static final String S_USER_REVENUE = "Ad_User_Revenue";
    /**
     * Bit flags that handlerEventValue combines; each uses a distinct bit, so they can be ORed
     * together and tested independently.
     */
    public static final int PLATFORM_VALUE_FIREBASE = 0x01;// firebase
    public static final int PLATFORM_VALUE_FACEBOOK = 0x02; // Facebook
    public static final int PLATFORM_VALUE_TA = 0x04;// TA
    public static final int PLATFORM_VALUE_ADJUST = 0x08;//adjust
    public static final String PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier";
    /**
     * Micros per US dollar; amounts move between dollars and micros by multiplying or dividing by
     * this value.
     */
    public static final double AD_UNIT_VALUE = 1000000.0;

    /**
     * Reports one impression whose value arrives in US dollars. Optional strings are added only
     * when non-null. The Bundle is sent once as a tracked event and then reused for
     * trackEventRevenue, so both calls see the same keys.
     */
    public static void logMaxImpressionRevenue(Context context, String placement,
                                               double value,
                                               String country,
                                               String adUnitIdentifier,
                                               String networkName,
                                               String networkPlacement,
                                               String creativeIdentifier,
                                               String adPlacement,
                                               String adFormat,
                                               int levelIndex) throws JSONException {
        // For example, 0.0025 dollars becomes 2500.0 micros, which recorderIaaValue later receives
        // as 2500.
        double tempValue = value * AD_UNIT_VALUE;//Max返回值是美元需要转换成微美元
        Bundle params = new Bundle();
        if (adUnitIdentifier != null) {
            params.putString(PARAM_KEY_AD_UNIT_IDENTIFIER, adUnitIdentifier);
        }
        if (networkName != null) {
            params.putString(PARAM_KEY_NETWORK_NAME, networkName);
        }
        if (networkPlacement != null) {
            params.putString(PARAM_KEY_NETWORK_PLACEMENT, networkPlacement);
        }
        if (creativeIdentifier != null) {
            params.putString(PARAM_KEY_CREATIVE_IDENTIFIER, creativeIdentifier);
        }
        // An empty or null adPlacement falls back to placement, so the placement key is always
        // written, though its value is still null when both are missing.
        if (TextUtils.isEmpty(adPlacement)) {
            adPlacement = placement;
        }
        params.putString(PARAM_KEY_PLACEMENT, adPlacement);
        // Dividing back gives the dollar figure again, so value and revenue carry the input
        // amount, subject to floating-point rounding.
        params.putDouble(PARAM_KEY_VALUE, tempValue / AD_UNIT_VALUE);
        params.putDouble(PARAM_KEY_REVENUE, tempValue / AD_UNIT_VALUE);
        if (adFormat != null) {
            params.putString(PARAM_KEY_ADFORMAT, adFormat);
        }
        if (country != null) {
            params.putString(PARAM_KEY_COUNTRY, country);
        }
        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_MAX);
        params.putString(PARAM_KEY_CURRENCY, "USD");
        params.putString(AD_MEDIATION, "Max");
        // Both log methods write event type 2 and the level index passed by the caller in the same
        // way.
        params.putInt(ADJUST_EVENT_TYPE, 2);
        params.putInt(PARAM_KEY_CORE_LEVEL, levelIndex);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);

        // The cast truncates fractions of a micro, e.g. 1.5 micros is recorded as 1. If this call
        // throws, trackEventRevenue below is not reached.
        recorderIaaValue(context, (long) tempValue);
        OxDiscoveryPlugin.INSTANCE.trackEventRevenue("Max", params);

    }

    /**
     * Reports one impression whose value arrives as a whole number of micros, so recorderIaaValue
     * gets it without truncation. Unlike the dollar path, there is no country and no placement
     * fallback, and precisionType is stored as a string.
     */
    public static void logAdmobImpressionRevenue(Context context, String placement, String adUnitIdentifier, String adFormat, String networkName, long value, int precisionType, int levelIndex) throws JSONException {
        Bundle params = new Bundle();
        // For example, 2500 micros gives 0.0025 dollars.
        double tempValue = value / AD_UNIT_VALUE;//返回值是微美元需要转换成美元
        params.putDouble(PARAM_KEY_VALUE, tempValue);
        params.putDouble(PARAM_KEY_REVENUE, tempValue);
        if (placement != null) {
            params.putString(PARAM_KEY_PLACEMENT, placement);
        }
        params.putString(PARAM_KEY_CURRENCY, "USD");
        params.putString(AD_MEDIATION, "Admob");
        params.putInt(ADJUST_EVENT_TYPE, 2);
        params.putString(PARAM_KEY_PRECISION_TYPE, String.valueOf(precisionType));
        if (networkName != null) {
            params.putString(PARAM_KEY_NETWORK_NAME, networkName);
        }
        if (adUnitIdentifier != null) {
            params.putString(PARAM_KEY_AD_UNIT_IDENTIFIER, adUnitIdentifier);
        }
        if (adFormat != null) {
            params.putString(PARAM_KEY_ADFORMAT, adFormat);
        }
        params.putString(PARAM_KEY_AD_PLATFORM, AD_PLATFORM_ADMOB);
        params.putInt(PARAM_KEY_CORE_LEVEL, levelIndex);
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "Ad_Impression_Revenue", params);

        // The raw micros go into the day total; the same Bundle is then reused for
        // trackEventRevenue.
        recorderIaaValue(context, value);
        OxDiscoveryPlugin.INSTANCE.trackEventRevenue("Admob", params);
    }

    /*
    - 总广告变现超过0.01美元`Total_Ads_Revenue_001`
    - 来自所有渠道的未区分细分的广告变现。
     */
    private static void LogTaichiTroasValue(Context context, long value) {
        // Converts this single impression's micros, not the day total, into dollars and feeds four
        // independent accumulators. Each keeps its own cache, so one impression can trigger
        // anywhere from zero to four events.
        double tempValue = value / AD_UNIT_VALUE;//返回值是微美元需要转换成美元
        handleTroas001(context, tempValue);
        handleTroasFB(context, tempValue);
        handleTotalAdsRevenueM(context, tempValue);
        handleTotalAdsRevenueN(context, tempValue);

    }


    /*
    - 累计广告收入达到远程配置的阈值时上报 total_ads_revenue_fb，阈值不大于0时不处理
    * */
    private static void handleTroasFB(Context context, double tempValue) {
        // A remote config value of zero or below disables this accumulator and leaves its cache
        // untouched.
        double limitNumber = getFBThreshold();
        if (limitNumber <= 0) {
            return;
        }
        // Plain double addition, then narrowing to float, unlike the M and N handlers. On reaching
        // the threshold the whole accumulated amount is reported and the cache resets to zero, so
        // any excess is not carried over. With threshold 0.05, cache 0.03 and impression 0.025,
        // the handler reports 0.055 and stores 0.
        float ads = (float) (PrefManager.INSTANCE.getTroasCacheFB() + tempValue);
        if (ads >= limitNumber) {
            trackTaichiTroasAdRevenueEvent(context, "total_ads_revenue_fb", ads);
            PrefManager.INSTANCE.setTroasCacheFB(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheFB(ads);
        }
    }

    private static void handleTroas001(Context context, double tempValue) {
        // Fixed 0.01 dollar threshold with no remote switch. Cache 0.004 plus 0.007 reaches 0.011,
        // which is reported, and the cache returns to zero; cache 0.004 plus 0.005 is stored as
        // 0.009 for the next call.
        float ads = (float) (PrefManager.INSTANCE.getTroasCache001() + tempValue);
        if (ads >= 0.01) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_001", ads);
            PrefManager.INSTANCE.setTroasCache001(0);
        } else {
            PrefManager.INSTANCE.setTroasCache001(ads);
        }
    }


    /*
    for m
    - 总广告收入超过xxX 时上报。
    - 参数 - 值: 超过 xxX
     */
    private static void handleTotalAdsRevenueM(Context context, double tempValue) {
        // Same disable rule as the FB threshold: a config value of zero or below skips this
        // accumulator.
        double limitNumber = getTotalAdsRevenueM();
        if (limitNumber <= 0) {
            return;
        }
        float ads = PrefManager.INSTANCE.getTroasCacheM();
        //用BigDecimal相加，避免0.15+0.1变成0.2500000003这样的精度误差
        ads = floatAndDouble(ads, tempValue);
        // The >= test means reaching the threshold exactly triggers the report, and the reported
        // value is the full sum before the reset.
        if (ads >= limitNumber) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_m", ads);
            PrefManager.INSTANCE.setTroasCacheM(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheM(ads);
        }
    }


    /*
    for n
    - 总广告收入超过xxX 时上报。
    - 参数 - 值: 超过 xxX
     */
    private static void handleTotalAdsRevenueN(Context context, double tempValue) {
        // Works like the M handler but with its own config key and cache, so the two thresholds
        // advance independently.
        double limitNumber = getTotalAdsRevenueN();
        if (limitNumber <= 0) {
            return;
        }
        float ads = PrefManager.INSTANCE.getTroasCacheN();
        ads = floatAndDouble(ads, tempValue);
        if (ads >= limitNumber) {
            trackTaichiTroasAdRevenueEvent(context, "Total_Ads_Revenue_n", ads);
            PrefManager.INSTANCE.setTroasCacheN(0);
        } else {
            PrefManager.INSTANCE.setTroasCacheN(ads);
        }
    }

    public static double getFBThreshold() {
        // Any value of zero or below returned here makes handleTroasFB skip its work.
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("adsdk_fb_threshold", 0);
    }

    public static double getTotalAdsRevenueM() {
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("ads_revenue_threshold_m", 0);
    }

    public static double getTotalAdsRevenueN() {
        return OxDiscoveryPlugin.INSTANCE.getRcDouble("ads_revenue_threshold_n", 0);
    }

    /*
    当日LTV阈值（美元），依次为 top10/20/30/40/50/60 percent
    */
    public static double[] getTopValuesConfig() {
        // Index order matters: logLtvValue reads index 0 as the highest tier (top10) down to index
        // 5 (top60). The second getRcDouble arguments fall from 0.4 to 0.05 dollars in the same
        // order.
        double[] topValues = new double[6];
        topValues[0] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top10percent", 0.4);
        topValues[1] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top20percent", 0.3);
        topValues[2] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top30percent", 0.2);
        topValues[3] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top40percent", 0.1);
        topValues[4] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top50percent", 0.08);
        topValues[5] = OxDiscoveryPlugin.INSTANCE.getRcDouble("s_ad_top60percent", 0.05);
        return topValues;
    }


    /**
     * Adds one impression to the stored day total, then runs both reporting passes. The LTV pass
     * gets the accumulated day total, while the threshold accumulators get only this impression's
     * micros.
     */
    private static void recorderIaaValue(Context context, long micros) throws JSONException {
        long sum = 0;
        long ltvValue = PrefManager.INSTANCE.getIaaValue();
        if (isSameDay()) {
            // If adding would pass Long.MAX_VALUE, the total is clamped there instead of wrapping
            // to a negative value, which would stop logLtvValue from firing because it needs a
            // positive total.
            if (Long.MAX_VALUE - ltvValue >= micros) {
                sum = ltvValue + micros;
            }else {
                sum = Long.MAX_VALUE;
            }
        }else {
            // On a new day the total restarts from this impression, and the once-a-day tier flags
            // are cleared before logLtvValue runs, so the day's first impression can fire tier
            // events again.
            sum = micros;
            saveIaaValueLtv(null);//每天重置
        }
        //记录当天的广告变现价格
        PrefManager.INSTANCE.setIaaValue(sum);
        //记录当天的LTV数据
        logLtvValue(context,sum);
        //记录Taichi_TROas
        LogTaichiTroasValue(context,micros);
    }

    /**
     * Checks whether the stored timestamp falls on today's calendar date in the device's default
     * time zone. The timestamp is written only on first use and when the date changes, not on
     * every call.
     */
    private static boolean isSameDay() {
        long now = System.currentTimeMillis();
        long lastTime = PrefManager.INSTANCE.getIaaLastTime();
        // -1 means no timestamp is stored yet; the first call counts as the same day, so the
        // existing total is kept.
        if (lastTime == -1) {
            PrefManager.INSTANCE.setIaaLastTime(now);
            return true;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String d1 = sdf.format(new Date(lastTime));
                // Formatting and parsing again drops the time of day.
                Date date1 = sdf.parse(d1);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);
                String d2 = sdf.format(new Date());
                Date date2 = sdf.parse(d2);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);
                boolean isSame = calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)
                        && calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)
                        && calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH);
                if (!isSame) {
                    PrefManager.INSTANCE.setIaaLastTime(now);
                }
                return isSame;
            } catch (Exception e) {
                e.printStackTrace();
                // A formatting or parsing failure counts as a new day, so recorderIaaValue
                // restarts the total and clears the tier flags.
                return false;
            }
        }
    }

    /*
       Value - LTV value in microcurrency. (VALUE/1000000 = USD).
     */
    private static void logLtvValue(Context context, long micros) throws JSONException {
        // micros here is the day's running total. Each threshold is in dollars and is scaled to
        // micros before a strict greater-than comparison, so a total exactly equal to a threshold
        // does not fire.
        double[] topValues = getTopValuesConfig();
        double priority3Values1 = topValues[0];
        double priority3Values2 = topValues[1];
        double priority3Values3 = topValues[2];
        double priority2Values1 = topValues[3];
        double priority2Values2 = topValues[4];
        double priority1Values = topValues[5];

        double tempMicros = micros;
        // A zero or negative total skips all tiers.
        if (micros > 0) {
            IaaValueLtv iaaValueLtv = getIaaValueLtv();
            Bundle params = new Bundle();
            double tempUSD = tempMicros / AD_UNIT_VALUE;//microcurrency 转 USD
            params.putDouble(S_USER_REVENUE, tempUSD);
            params.putDouble(PARAM_KEY_VALUE, tempUSD);
            params.putDouble(PARAM_KEY_REVENUE, tempUSD);
            params.putString(PARAM_KEY_CURRENCY, "USD");

            // A threshold of 0 disables its tier. Tiers run from the lowest default (top60)
            // upward, and each is guarded by an IaaValueLtv flag that is cleared and saved after
            // firing, so each tier fires at most once until the day reset. One call can cross
            // several tiers: with the defaults, a total of 350000 micros (0.35 dollars) fires
            // Top60, Top50, Top40, Top30 and Top20, but not Top10.
            if (priority1Values != 0) {
                if (tempMicros > (priority1Values * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop60()) {//只上传一次
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top60Percent", params);
                        iaaValueLtv.setTop60(false);
                        saveIaaValueLtv(iaaValueLtv);//说明该用户当天已打点
                        // The three lower tiers report daily level 1; the top30, top20 and top10
                        // tiers report level 2.
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);

                    }
                }
            }
            if (priority2Values2 != 0) {
                if (tempMicros > (priority2Values2 * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop50()) {
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top50Percent", params);
                        iaaValueLtv.setTop50(false);
                        saveIaaValueLtv(iaaValueLtv);
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);

                    }
                }
            }

            if (priority2Values1 != 0) {
                if (tempMicros > (priority2Values1 * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop40()) {
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top40Percent", params);
                        iaaValueLtv.setTop40(false);
                        saveIaaValueLtv(iaaValueLtv);
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(1);

                    }
                }
            }

            if (priority3Values3 != 0) {
                if (tempMicros > (priority3Values3 * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop30()) {
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top30Percent", params);
                        iaaValueLtv.setTop30(false);
                        saveIaaValueLtv(iaaValueLtv);
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);

                    }
                }
            }

            if (priority3Values2 != 0) {
                if (tempMicros > (priority3Values2 * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop20()) {
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top20Percent", params);
                        iaaValueLtv.setTop20(false);
                        saveIaaValueLtv(iaaValueLtv);
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);

                    }
                }
            }

            if (priority3Values1 != 0) {
                if (tempMicros > (priority3Values1 * AD_UNIT_VALUE)) {
                    if (iaaValueLtv.isTop10()) {
                        OxDiscoveryPlugin.INSTANCE.trackEvent(context, "AdLTV_OneDay_Top10Percent", params);
                        iaaValueLtv.setTop10(false);
                        saveIaaValueLtv(iaaValueLtv);
                        OxDiscoveryPlugin.INSTANCE.onDailyLevelChanged(2);

                    }
                }
            }

        }
    }


    /**
     * Passing null clears the stored flags, which recorderIaaValue does at each day change;
     * otherwise the flags are stored as JSON.
     */
    private static void saveIaaValueLtv(IaaValueLtv iaaValueLtv) throws JSONException {
        if (iaaValueLtv != null) {
            PrefManager.INSTANCE.setIaaLtvValue(ConstantsKt.toJson(iaaValueLtv));
        } else {
            PrefManager.INSTANCE.setIaaLtvValue(null);
        }

    }

    /**
     * Any exception while reading or parsing the stored JSON yields a new IaaValueLtv instead, so
     * bad stored data does not stop revenue logging.
     */
    private static IaaValueLtv getIaaValueLtv() {
        try {
            String json = PrefManager.INSTANCE.getIaaLtvValue();
            return ConstantsKt.toIaaValueLtv(json);
        } catch (Exception e) {
            return new IaaValueLtv();
        }
    }

    /**
     * tempValue is in dollars; the accumulators pass their float sums, which widen to double here.
     */
    private static void trackTaichiTroasAdRevenueEvent(Context context, String eventName, double tempValue) {
        Bundle params = new Bundle();
        params.putDouble(PARAM_KEY_VALUE, tempValue);
        params.putDouble(PARAM_KEY_REVENUE, tempValue);
        params.putString(PARAM_KEY_CURRENCY, "USD");
        OxDiscoveryPlugin.INSTANCE.trackEvent(context, eventName, params);
    }
    /**
     * Builds a bitmask of the platforms whose event lists contain eventName. A name in the
     * Firebase and Adjust lists gives 0x01 | 0x08 = 9, and a name in no list gives 0.
     */
    public static int handlerEventValue(String eventName) {
        int value = 0;
        if (ConstantsKt.getFirebaseEvents().contains(eventName)) {
            value = value | PLATFORM_VALUE_FIREBASE;
        }

        if (ConstantsKt.getFacebookEvents().contains(eventName)) {
            value = value | PLATFORM_VALUE_FACEBOOK;
        }

        if (ConstantsKt.getTAEvents().contains(eventName)) {
            value = value | PLATFORM_VALUE_TA;
        }
        if (ConstantsKt.getAdjustEvents().contains(eventName)) {
            value = value | PLATFORM_VALUE_ADJUST;
        }
        return value;
    }

    //float类型double 精度转化，再计算

    public static float floatAndDouble(float floatNumber, double doubleNumber) {
        // The string form uses the shortest decimal that identifies each number, so 0.15f becomes
        // 0.15 rather than its exact binary value, and adding 0.1 gives exactly 0.25 before
        // rounding back to float. A NaN or infinite input makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal f1 = new BigDecimal(floatNumber + "");
        BigDecimal d2 = new BigDecimal(doubleNumber + "");
        BigDecimal result = f1.add(d2);
        return result.floatValue();
    }
}
