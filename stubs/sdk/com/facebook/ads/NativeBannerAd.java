package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network, which no registry here serves: every request answers
 * "no fill" through onError on the main thread.
 */
public class NativeBannerAd implements Ad {

    private NativeAdListener listener;

    /**
     * The context and placement ID are ignored.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeBannerAd.this, AdError.NO_FILL);
            }
        });
    }
}
