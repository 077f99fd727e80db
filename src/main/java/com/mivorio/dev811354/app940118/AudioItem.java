/*
 * Parcelable for the audio item that the player's broadcast hands on; it carries no fields, so
 * writing adds nothing to the parcel and reading builds a new, empty item.
 */
package com.mivorio.dev811354.app940118;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item the audio player paused, as its broadcast hands it on.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Nothing is read here, in step with writeToParcel, which writes nothing.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
