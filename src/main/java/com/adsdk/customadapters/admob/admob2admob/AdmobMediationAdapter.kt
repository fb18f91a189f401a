/*
 * Connects a custom adapter to Google Mobile Ads mediation. Initialization always reports success.
 * The two version methods derive the SDK and adapter versions from MobileAds.getVersion(). Each
 * load method builds a format-specific loader from the configuration and the load callback, keeps
 * it in that format's field, then starts the load. A loader reports its result through the
 * callback it was given, not through this class.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.content.Context
import android.util.Log
import com.adsdk.a.BannerAdLoader
import com.adsdk.a.InterstitialAdLoader
import com.adsdk.a.NativeAdLoader
import com.adsdk.a.RewardedAdLoader
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

class AdmobMediationAdapter : Adapter() {

    /**
     * 初始化完成回调
     */
    override fun initialize(
        context: Context,
        initCompleteCallback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    ) {
        // The context and configurations are never read, and success is reported synchronously, so
        // initialization has no failure path here.
        Log.d(TAG, "initialize")

        // 直接回调初始化成功
        initCompleteCallback.onInitializationSucceeded()
    }

    /**
     * 获取sdk的版本号
     */
    override fun getSDKVersionInfo(): VersionInfo {
        // The version reported by MobileAds is copied field by field into the mediation
        // VersionInfo type by the toAdapterVersion extension below.
        return MobileAds.getVersion().toAdapterVersion()
    }

    /**
     * 获取adapter版本号
     * 由sdk版本号加上 ".0" 组成，至少需要四段数字，否则返回 0.0.0
     */
    override fun getVersionInfo(): VersionInfo {
        val versionString = sdkVersionInfo.toString() + ".0"
        val splits = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Fewer than four parts falls through to the logged warning and a 0.0.0 result.
        if (splits.size >= 4) {
            val major = Integer.parseInt(splits[0])
            val minor = Integer.parseInt(splits[1])
            val patch = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3])
            val micro = if (splits.size < 5) patch else patch * 100 + Integer.parseInt(splits[4])
            return com.google.android.gms.ads.VersionInfo(major, minor, micro).toAdapterVersion()
        }
        val message = String.format(
            "Unexpected adapter version format: %s. Returning 0.0.0 for adapter version.", versionString
        )
        Log.w(TAG, message)
        return com.google.android.gms.ads.VersionInfo(0, 0, 0).toAdapterVersion()
    }

    /**
     * Each loader field holds only the most recent loader for its format. A new load request
     * replaces the reference without touching the previous loader.
     */
    private var bannerAdLoader: BannerAdLoader? = null

    private var interstitialAdLoader: InterstitialAdLoader? = null

    private var rewardedAdLoader: RewardedAdLoader? = null

    private var nativeAdLoader: NativeAdLoader? = null

    /**
     * 回调出banner广告
     */
    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // The loader is stored before loadAd() is called, so the field refers to it during and
        // after that call.
        bannerAdLoader= BannerAdLoader(adConfiguration, callback)
        bannerAdLoader?.loadAd()
    }

    /**
     * 回调出插屏广告
     */
    override fun loadInterstitialAd(adConfiguration: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        // This is the same store-then-load order as the banner path, applied to the interstitial
        // field.
        interstitialAdLoader= InterstitialAdLoader(adConfiguration, callback)
        interstitialAdLoader?.loadAd()
    }


    /**
     * 回调出原生广告
     */
    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        nativeAdLoader = NativeAdLoader(adConfiguration,callback)
        nativeAdLoader?.loadAd()
    }

    /**
     * 回调出激励广告
     */
    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        rewardedAdLoader= RewardedAdLoader(adConfiguration,callback)
        rewardedAdLoader?.loadAd()
    }

    /**
     * Converts the ads-package VersionInfo into the mediation VersionInfo, keeping major, minor
     * and micro unchanged.
     */
    private fun com.google.android.gms.ads.VersionInfo.toAdapterVersion() =
        VersionInfo(majorVersion, minorVersion, microVersion)

    companion object {
        // The tag is used for the initialize log and for the warning about the version format.
        const val TAG = "AdmobMediationAdapter"
    }
}
