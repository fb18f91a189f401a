package com.adsdk.oxadjustplugin

/**
 * The type of OxAdjustPlugin.callback, which the game may set; the plug-in calls none of its members.
 */
interface Callback
