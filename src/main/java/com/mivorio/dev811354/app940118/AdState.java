package com.mivorio.dev811354.app940118;

/**
 * When InterstitialHelperBase runs its pending action: before the ad, with it (at once), after it
 * is shown, or after it is shown or has failed.
 */
public final class AdState {
    public static final int BEFORE_AD = 0;
    public static final int WITH_AD = 1;
    public static final int AFTER_AD = 2;
    public static final int AFTER_AD_OR_FAILURE = 3;

    private AdState() {
    }
}
