/*
 * Stand-in for the AdMob banner size; see AdView.
 */
package com.google.ads;

public class AdSize {

    /**
     * Carries no size in this stub, unlike AdMob's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
}
