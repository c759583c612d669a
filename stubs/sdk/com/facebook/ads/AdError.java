package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network, which no registry here serves: no ad ever fills.
 */
public class AdError {

    /**
     * Carries no error code or message.
     */
    public static final AdError NO_FILL = new AdError();
}
