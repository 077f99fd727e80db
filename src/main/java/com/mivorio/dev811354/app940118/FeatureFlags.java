package com.mivorio.dev811354.app940118;

/**
 * Features this build of the gallery turns off.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
