/* Stand-in for the Unity Ads SDK: see BannerView. A banner shows nothing, so its size is not kept. */
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
