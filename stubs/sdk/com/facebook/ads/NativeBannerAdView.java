package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network, which no registry here serves. No banner ever loads, so
 * there is nothing to render: the view is empty.
 */
public class NativeBannerAdView {

    public enum Type {
        HEIGHT_120
    }

    /**
     * The ad and type are ignored.
     */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
