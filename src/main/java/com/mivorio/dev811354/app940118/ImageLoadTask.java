package com.mivorio.dev811354.app940118;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset image through Glide into the ImageCache, and sets it on the view only while the
 * view's tag still names that image (a recycled view may be waiting for another one by then).
 */
public class ImageLoadTask {
    private final ImageView view;
    private final String imageName;

    public ImageLoadTask(ImageView view, String imageName) {
        this.view = view;
        this.imageName = imageName;
    }

    public void start() {
        final Context context = view.getContext().getApplicationContext();
        Glide.with(context).load(Uri.parse("file:///android_asset/" + imageName)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                ImageCache.getInstance(context).put(imageName, drawable);
                if (imageName.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                }
            }
        });
    }
}
