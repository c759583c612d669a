package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network, which no registry here serves: no ad ever fills.
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
