/*
 * Forwards analytics events and user properties to Firebase Analytics, and mirrors the ad-revenue
 * event as Firebase's standard ad_impression event when the ad SDK manager's flag allows it. It
 * caches the Firebase app instance id through a preference manager, which is filled by an
 * asynchronous fetch. It also decodes an IAB TCF consent string and turns publisher purpose
 * consents into Firebase consent settings.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.adsdk.android.ads.OxAdSdkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString

import java.util.HashMap

object OxFirebasePlugin {

    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"
    private const val PARAM_KEY_NETWORK_NAME = "networkName"
    private const val PARAM_KEY_ADFORMAT = "adformat"

    private const val PARAM_KEY_REVENUE = "revenue"
    private const val PARAM_KEY_AD_PLATFORM = "ad_platform"

    private const val EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"


    /**
     * A null context or event name throws inside the try, so the exception is printed and nothing
     * is logged.
     */
    fun trackEvent(context: Context?, eventName: String?, params: Bundle?) {
        try {
            // Obtain the FirebaseAnalytics instance.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.logEvent(eventName!!, params)
            // The mirrored ad_impression event is sent only after the original event, and only for
            // an exact match on the event name while the manager flag is on.
            if (OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent && eventName == EVENT_AD_IMPRESSION_REVENUE) {
                logFirebaseAdImp(context, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing here catches exceptions, so a null context or key reaches the caller as an
     * exception.
     */
    fun setUserProperty(context: Context?, key: String?, value: String?) {
        // Obtain the FirebaseAnalytics instance.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        firebaseAnalytics.setUserProperty(key!!, value)
    }

    fun getFirebaseId(context: Context?): String {
        // Returns the cached id only when it is non-empty; otherwise an asynchronous fetch is
        // started below.
        val firebaseId = OxFirebasePreferenceManager.getInstance(context).getFirebaseId()
        if (!TextUtils.isEmpty(firebaseId)) {
            return firebaseId
        }
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.getAppInstanceId().addOnSuccessListener { id ->
                OxFirebasePreferenceManager.getInstance(context).setFirebaseId(id!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The first call returns an empty string; once the success listener has stored the id,
        // later calls return the cached value.
        return ""
    }

    fun logFirebaseAdImp(context: Context?, params: Bundle?) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            val bundle = Bundle()
            // Copies the caller's keys into Firebase's ad_impression parameter names, for example
            // networkName becomes ad_source.
            bundle.putString("ad_platform", params?.getString("ad_platform"))
            bundle.putString("ad_source", params?.getString("networkName"))
            bundle.putString("ad_format", params?.getString("adformat"))
            bundle.putString("ad_unit_name", params?.getString("adUnitIdentifier"))
            // Bundle.getDouble gives 0.0 for a missing key, and a null params also yields 0.0.
            bundle.putDouble("value", params?.getDouble("revenue") ?: 0.0)
            /**
             * 货币，ISO_4217格式，默认值：USD
             */
            bundle.putString("currency", "USD")
            firebaseAnalytics.logEvent("ad_impression", bundle)
        } catch (t: Throwable) {
            // Throwable is caught here, so errors are only logged at debug level and the event is
            // dropped.
            Log.d("onTrackEvent error: ", t.message ?: "")
        }
    }

    fun logTCFConsent(context: Context?, tcStringV2: String?) {
        try {
            Log.d("OxAdSdk", "logTCFConsent start")
            val tcString = TCString.decode(tcStringV2, DecoderOption.LAZY)
            val version = tcString.tcfPolicyVersion
            val consents: MutableMap<ConsentType, ConsentStatus> =
                HashMap<ConsentType, ConsentStatus>()
            // Policy versions below 4 set no AD_USER_DATA entry; only the three other consent
            // types are sent.
            if (version < 4) {
                val pubPurposesConsent = tcString.pubPurposesConsent
                consents[ConsentType.ANALYTICS_STORAGE] =
                    if (pubPurposesConsent.contains(1)) ConsentStatus.GRANTED else ConsentStatus.DENIED
                consents[ConsentType.AD_STORAGE] =
                    if (pubPurposesConsent.contains(1)) ConsentStatus.GRANTED else ConsentStatus.DENIED
                consents[ConsentType.AD_PERSONALIZATION] =
                    if (pubPurposesConsent.contains(3) and pubPurposesConsent.contains(4)) ConsentStatus.GRANTED else ConsentStatus.DENIED
            } else {
                val purposes = tcString.pubPurposesConsent
                consents[ConsentType.ANALYTICS_STORAGE] =
                    if (purposes.contains(1)) ConsentStatus.GRANTED else ConsentStatus.DENIED
                consents[ConsentType.AD_STORAGE] =
                    if (purposes.contains(1)) ConsentStatus.GRANTED else ConsentStatus.DENIED
                // Example: purposes {1, 3, 4} grant both storage types and personalization but
                // deny ad user data, because purpose 7 is missing.
                consents[ConsentType.AD_USER_DATA] =
                    if (purposes.contains(1) and purposes.contains(7)) ConsentStatus.GRANTED else ConsentStatus.DENIED
                consents[ConsentType.AD_PERSONALIZATION] =
                    if (purposes.contains(3) and purposes.contains(4)) ConsentStatus.GRANTED else ConsentStatus.DENIED
            }
            // A null context or a decode failure above ends in the catch block, and no consent is
            // applied.
            FirebaseAnalytics.getInstance(context!!).setConsent(consents)
            Log.d("OxAdSdk", "logTCFConsent end")
        } catch (e: Exception) {
            Log.d("OxAdSdk", "logTCFConsent error: " + e.message)
            e.printStackTrace()
        }
    }
}
