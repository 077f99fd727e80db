package com.mivorio.dev811354.app940118;

/**
 * The audio player's states that InterstitialHelperBase.AudioServiceReceiver reads.
 */
public final class Playback {
    private Playback() {
    }

    public enum State {
        Paused
    }
}
