package com.mivorio.dev811354.app940118;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.Interstitial;

/**
 * The ad network's interstitial behind InterstitialHelperBase: the network reports shown or
 * failed, and the base runs the pending action as adState says.
 */
class InterstitialHelper extends InterstitialHelperBase implements Interstitial.Listener {
    private final Interstitial ad;
    int adState;

    InterstitialHelper(Interstitial ad, int adState) {
        this.ad = ad;
        this.adState = adState;
        ad.setListener(this);
    }

    /**
     * Keeps the app's context and registers AudioServiceReceiver, through LocalBroadcastManager,
     * for the action it checks, so the audio item that an interstitial pauses is remembered.
     */
    void setup(Context context) {
        appContext = context.getApplicationContext();
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        audioServiceReceiver = new AudioServiceReceiver();
        broadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));
    }

    @Override
    protected boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    protected boolean showInActivity(Activity activity) {
        audioPausedPending = true;
        return ad.show(activity);
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean canShow() {
        return enabled;
    }

    @Override
    protected boolean isReady() {
        return canShow() && isLoaded();
    }

    @Override
    protected void load() {
        ad.load();
    }

    @Override
    public void onShown() {
        onAdShown();
    }

    @Override
    public void onFailed() {
        onAdFailed();
    }
}
