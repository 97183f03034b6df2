/*
 * View binding for the audio play activity layout: inflate parses the layout, and bind looks up
 * four required children by ID and, if every one is present, wraps the root and the children in
 * one object whose public fields callers use directly. A missing child stops the lookup at once
 * and raises an exception naming that ID.
 */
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

public final class AudioplayActivityAudioPlayBinding implements ViewBinding {
    public final ImageView backIv;
    public final AudioPlayView chantView;
    public final AutoLinearLayout errorLl;
    public final AutoLinearLayout refreshLl;
    /**
     * Kept private and exposed through getRoot, which returns the same layout the binding was
     * built from.
     */
    private final AutoRelativeLayout rootView;
    private AudioplayActivityAudioPlayBinding(final AutoRelativeLayout rootView, final ImageView backIv, final AudioPlayView chantView, final AutoLinearLayout errorLl, final AutoLinearLayout refreshLl) {
        this.rootView = rootView;
        this.backIv = backIv;
        this.chantView = chantView;
        this.errorLl = errorLl;
        this.refreshLl = refreshLl;
    }

    public static AudioplayActivityAudioPlayBinding bind(final View view) {
        // id is reassigned before each lookup so that, when one fails, it still holds the ID that
        // was not found for the error message below.
        int id = R.id.backIv;
        final ImageView backIv = ViewBindings.findChildViewById(view, id);
        if (backIv != null) {
            id = R.id.chantView;
            final AudioPlayView chantView = ViewBindings.findChildViewById(view, id);
            if (chantView != null) {
                id = R.id.errorLl;
                final AutoLinearLayout errorLl = ViewBindings.findChildViewById(view, id);
                if (errorLl != null) {
                    id = R.id.refreshLl;
                    final AutoLinearLayout refreshLl = ViewBindings.findChildViewById(view, id);
                    if (refreshLl != null) {
                        // The root cast runs only after all four lookups succeed; a root of
                        // another type would fail here with ClassCastException.
                        return new AudioplayActivityAudioPlayBinding((AutoRelativeLayout)view, backIv, chantView, errorLl, refreshLl);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static AudioplayActivityAudioPlayBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static AudioplayActivityAudioPlayBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Inflates unattached so the parent only supplies layout parameters and bind gets the
        // layout's own root; addView attaches it when asked, which needs a non-null viewGroup,
        // while the one-argument form passes null and false.
        final View root = layoutInflater.inflate(R.layout.audioplay_activity_audio_play, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public AutoRelativeLayout getRoot() {
        return this.rootView;
    }
}
