package com.mivorio.dev811354.app940118;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo with its title and caption. Everything it shows is kept in its
 * arguments, so a page that the pager restores (rotation) shows the same.
 */
public class PhotoViewerFragment extends Fragment {
    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionOn, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionOn", captionOn);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString("title"));
        captionView = page.findViewById(R.id.caption);
        captionView.setText(args.getString("caption"));
        captionView.setVisibility(args.getBoolean("captionOn") ? View.VISIBLE : View.GONE);

        // A page the pager restored was not made by newInstance and has no cache yet.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString("path");
        ImageView photo = page.findViewById(R.id.photo);
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long-press on the photo opens the viewer's context menu (wallpaper, share).
        getActivity().registerForContextMenu(photo);
        return page;
    }

    /**
     * Shows or hides the caption; changed fades it, for the page the user is looking at.
     */
    public void setCaptionVisible(boolean visible, boolean changed) {
        getArguments().putBoolean("captionOn", visible);
        if (captionView != null) {
            if (changed) {
                captionView.startAnimation(AnimationUtils.loadAnimation(captionView.getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
