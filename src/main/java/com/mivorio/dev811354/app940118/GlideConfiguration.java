package com.mivorio.dev811354.app940118;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    public GlideConfiguration() {
    }

    /**
     * Sets the builder's g field to DecodeFormat.PREFER_ARGB_8888, asking Glide to prefer 32-bit
     * colour decoding.
     */
    @Override
    public final void a(GlideBuilder builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
