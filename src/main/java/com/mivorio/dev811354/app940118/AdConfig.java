package com.mivorio.dev811354.app940118;

/**
 * Where the app shows ads.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
