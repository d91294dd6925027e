/*
 * Stand-in for the AdMob banner, which is an ad service and is not rebuilt here.
 * An empty view that loads nothing and reaches no network.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        // no ad is shown, so the banner takes no room
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Loads nothing in this stub, unlike AdMob, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
