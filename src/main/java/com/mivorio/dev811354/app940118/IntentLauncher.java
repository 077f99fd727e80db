package com.mivorio.dev811354.app940118;

import android.content.Intent;

/**
 * Starts a screen's intent, through an interstitial when the screen's rules ask for one.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void start(final MivorioActivity activity, final Intent intent) {
        if (activity.shouldShowInterstitial()) {
            AdManager.showInterstitial(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } else {
            activity.startActivity(intent);
        }
    }
}
