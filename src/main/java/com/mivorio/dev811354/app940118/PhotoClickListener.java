package com.mivorio.dev811354.app940118;

/**
 * Told which thumbnail of the index was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClicked(int position);
}
