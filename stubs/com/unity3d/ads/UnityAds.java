/*
 * Stand-in for the Unity Ads SDK (an ad service, served by no registry here), with only what the
 * app calls. There is no ad network: initialisation completes, every load finds no ad, and show
 * does nothing. Listeners are told on the main thread, as the SDK does.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    /**
     * Only NO_FILL exists here; the SDK's enum also has values such as INTERNAL_ERROR and TIMEOUT.
     */
    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsInitializationError {
    }

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No ad network"));
    }

    /** The app passes no show listener, so its type is left open. */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions, Object showListener) {
    }
}
