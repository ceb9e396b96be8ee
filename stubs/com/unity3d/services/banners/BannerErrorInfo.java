/* Stand-in for the Unity Ads SDK: see BannerView. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    /**
     * Only the message is kept; the SDK's error info also carries an errorCode.
     */
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
