package com.mivorio.dev811354.app940118;

import android.app.Activity;
import android.content.Intent;

/**
 * What setting the wallpaper does besides the ATTACH_DATA chooser.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * Below API 9 this build sets the wallpaper straight from the asset rather than offer a chooser.
     */
    public static boolean useSetAsChooser() {
        return false;
    }

    /**
     * No app of this build takes over when nothing answers the chooser: the screens then set the
     * wallpaper themselves.
     */
    public static boolean hasWallpaperFallback() {
        return false;
    }

    public static void openWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
