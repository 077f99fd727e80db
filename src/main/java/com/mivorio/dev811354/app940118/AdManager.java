package com.mivorio.dev811354.app940118;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import adnetwork.BannerView;
import adnetwork.Interstitial;

/**
 * The screens' banners and the interstitial, over the ad network (a stand-in in stubs/).
 */
public final class AdManager {
    static InterstitialHelper interstitialHelper;

    private AdManager() {
    }

    /**
     * Puts a banner for placement into layout, in place of any banner it held.
     */
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        if (layout != null) {
            layout.removeAllViews();
            layout.addView(new BannerView(activity, placement.name()));
        }
    }

    /**
     * Runs action around an interstitial; the helper's AdState decides when.
     */
    static void showInterstitial(Activity activity, Runnable action) {
        InterstitialHelper helper = getInterstitialHelper(activity);
        if (helper.showAd(action)) {
            helper.showInActivity(activity);
        }
    }

    /**
     * The interstitial, made, set up and loaded on first use.
     */
    static InterstitialHelper getInterstitialHelper(Context context) {
        if (interstitialHelper == null) {
            interstitialHelper = new InterstitialHelper(new Interstitial(), AdState.AFTER_AD_OR_FAILURE);
            interstitialHelper.setup(context);
            interstitialHelper.load();
        }
        return interstitialHelper;
    }

    /**
     * Loads the next interstitial once one has run its course.
     */
    static void onInterstitialFinished() {
        if (interstitialHelper != null) {
            interstitialHelper.load();
        }
    }
}
