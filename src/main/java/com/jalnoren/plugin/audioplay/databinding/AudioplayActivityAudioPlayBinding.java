package com.jalnoren.plugin.audioplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.audioplay.R;
import com.jalnoren.plugin.audioplay.view.AudioPlayView;
import com.superdo.magina.autolayout.widget.AutoLinearLayout;
import com.superdo.magina.autolayout.widget.AutoRelativeLayout;

/**
 * Holds the four required children of audioplay_activity_audio_play plus its root, which must be
 * an AutoRelativeLayout.
 */
public final class AudioplayActivityAudioPlayBinding implements ViewBinding {
    public final ImageView backIv;
    public final AudioPlayView chantView;
    public final AutoLinearLayout errorLl;
    public final AutoLinearLayout refreshLl;
    private final AutoRelativeLayout rootView;
    private AudioplayActivityAudioPlayBinding(final AutoRelativeLayout rootView, final ImageView backIv, final AudioPlayView chantView, final AutoLinearLayout errorLl, final AutoLinearLayout refreshLl) {
        this.rootView = rootView;
        this.backIv = backIv;
        this.chantView = chantView;
        this.errorLl = errorLl;
        this.refreshLl = refreshLl;
    }

    /**
     * Children are looked up one at a time, and id always holds the last one tried. The root cast
     * runs only after every lookup succeeds.
     */
    public static AudioplayActivityAudioPlayBinding bind(final View view) {
        int id = R.id.backIv;
        final ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.chantView;
            final AudioPlayView audioPlayView = ViewBindings.findChildViewById(view, id);
            if (audioPlayView != null) {
                id = R.id.errorLl;
                final AutoLinearLayout autoLinearLayout = ViewBindings.findChildViewById(view, id);
                if (autoLinearLayout != null) {
                    id = R.id.refreshLl;
                    final AutoLinearLayout autoLinearLayout2 = ViewBindings.findChildViewById(view, id);
                    if (autoLinearLayout2 != null) {
                        return new AudioplayActivityAudioPlayBinding((AutoRelativeLayout)view, imageView, audioPlayView, autoLinearLayout, autoLinearLayout2);
                    }
                }
            }
        }
        // Reached only after a lookup returned null, so id still names the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static AudioplayActivityAudioPlayBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The layout is inflated detached and added by hand. This way bind always gets the layout
     * root, never viewGroup. viewGroup must be non-null when attachToRoot is true.
     */
    public static AudioplayActivityAudioPlayBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        final View inflate = layoutInflater.inflate(R.layout.audioplay_activity_audio_play, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public AutoRelativeLayout getRoot() {
        return this.rootView;
    }
}
