package com.mivorio.dev811354.app940118;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the gallery's values from the app's settings.
 */
public final class SettingsLoader {
    private SettingsLoader() {
    }

    /**
     * The photo the gallery starts at, "start_index" in the default preferences; 0 when unset.
     */
    public static int loadStartIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("start_index", 0);
    }
}
