/*
 * Base for interstitial ad helpers: subclasses report readiness and an AdState value, and showAd
 * runs a caller's action either at once or after the ad shows or fails, depending on that state.
 * The action is held in pendingAction and cleared once it runs, so a second trigger in the same
 * cycle does nothing. AdManager.onInterstitialFinished is called on each completion path. The
 * static fields hold audio playback state shared by all helpers.
 */
package com.mivorio.dev811354.app940118;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public abstract class InterstitialHelperBase {
    static boolean audioPausedPending;
    static AudioItem pausedAudioItem;
    static LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioServiceReceiver;
    static Context appContext;
    boolean enabled = true;
    private Runnable pendingAction;

    static int generateEventCount(Context context) {
        Random rng = new Random();
        // nextInt(3) gives 0 to 2, so the count is 2, 3 or 4, and it is stored before being
        // returned.
        int nCount = 2 + rng.nextInt(3);
        saveEventCount(context, nCount);
        return nCount;
    }

    static void saveEventCount(Context context, int nCount) {
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev811354.app940118.interstitial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("interstitialAdEventCount", nCount);
        // apply writes the preference asynchronously.
        editor.apply();
    }

    protected void onDismissed() {
    }

    private void runPendingAction() {
        if(this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }

    }

    protected abstract boolean isLoaded();

    protected abstract boolean showInActivity(Activity activity);

    /**
     * With BEFORE_AD the action runs first; when the ad is not ready or the state is WITH_AD it
     * runs now, unless it already ran. Returns whether the ad was ready, leaving AFTER_AD actions
     * to onAdShown.
     */
    public final boolean showAd(Runnable action) {
        this.pendingAction = action;
        if(this.getAdState() == AdState.BEFORE_AD) {
            this.runPendingAction();
            AdManager.onInterstitialFinished();
        }

        boolean bLoaded = this.isReady();
        if(!bLoaded || this.getAdState() == AdState.WITH_AD) {
            this.runPendingAction();
            AdManager.onInterstitialFinished();
        }

        return bLoaded;
    }

    protected abstract int getAdState();

    protected abstract boolean canShow();

    protected abstract boolean isReady();

    protected abstract void load();

    protected final void onAdShown() {
        // Both AFTER states run the action once the ad is shown, and onAdFailed runs it only for
        // AFTER_AD_OR_FAILURE.
        if(this.getAdState() == AdState.AFTER_AD || this.getAdState() == AdState.AFTER_AD_OR_FAILURE) {
            this.runPendingAction();
        }

        AdManager.onInterstitialFinished();
    }

    protected final void onAdFailed() {
        if(this.getAdState() == AdState.AFTER_AD_OR_FAILURE) {
            this.runPendingAction();
        }

        AdManager.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if("".equals(action)) {
                    String state = intent.getStringExtra("");
                    switch(Playback.State.valueOf(state)) {
                        case Paused:
                            // One paused item is captured per pending request, and the flag is
                            // cleared once it is stored.
                            if(InterstitialHelperBase.audioPausedPending) {
                                InterstitialHelperBase.pausedAudioItem = intent.getParcelableExtra("");
                                InterstitialHelperBase.audioPausedPending = false;
                            }
                        default:
                    }
                }
            }

        }
    }
}
