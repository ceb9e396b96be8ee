/*
 * Stand-in for the Unity Ads SDK's banner (an ad service, served by no registry here): an empty
 * view that shows nothing. Its load finds no ad and tells the listener so on the main thread.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private IListener listener;

    /**
     * The placement id and size are dropped, so unlike the SDK's banner this one cannot report
     * them back.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("No ad network"));
            }
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }
}
