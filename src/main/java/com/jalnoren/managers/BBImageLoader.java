/*
 * Loads a url into an ImageView with Glide, tied to the view's lifecycle. It shows the config's
 * placeholder while loading and its error image on failure.
 */
package com.jalnoren.managers;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralbetec.jalnoren.core.image.strategy.ImageLoadConfig;

/**
 * Loads images with Glide.
 */
public final class BBImageLoader {
    private BBImageLoader() {
    }

    public static void loadImage(ImageView view, String url, ImageLoadConfig config) {
        // A null view is skipped, but config is read without a null check.
        if (view == null) {
            return;
        }
        Glide.with(view).load(url)
                .placeholder(config.getPlaceHolderResId())
                .error(config.getErrorResId())
                .into(view);
    }
}
