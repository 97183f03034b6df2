/*
 * View binding for one list item layout whose root is itself an AudioPlayItemView. bind casts the
 * root first, then looks up nine children by ID in a fixed order, stopping at the first one
 * missing and throwing an exception that names it; only when all are found does it build the
 * binding. inflate parses the layout and hands its root to bind, so both routes end in the same
 * checks.
 */
package com.jalnoren.plugin.audioplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.audioplay.R;
import com.jalnoren.plugin.audioplay.adapter.AudioPlayItemView;
import com.ralbetec.jalnoren.autolayout.widget.AutoRoundImageView;
import com.superdo.magina.autolayout.widget.AutoLinearLayout;
import com.superdo.magina.autolayout.widget.AutoRelativeLayout;
import com.superdo.magina.autolayout.widget.AutoTextView;

public final class AudioplayVhAudioPlayBinding implements ViewBinding {
    public final ImageView audioRecordIv;
    public final AutoLinearLayout contentParentLl;
    public final AutoRoundImageView coverIv;
    public final AutoTextView describeTv;
    public final AutoTextView durationTv;
    /**
     * itemView and the private rootView hold the same object, because bind passes the cast root
     * for both; getRoot and itemView therefore return the identical view.
     */
    public final AudioPlayItemView itemView;
    public final View lineView1;
    public final View lineView2;
    private final AudioPlayItemView rootView;
    public final AutoRelativeLayout parentRl;
    public final ImageView soundWaveIv;
    public final AutoTextView titleTv;
    private AudioplayVhAudioPlayBinding(final AudioPlayItemView rootView, final AudioPlayItemView itemView, final ImageView audioRecordIv, final AutoLinearLayout contentParentLl, final AutoRoundImageView coverIv, final AutoTextView describeTv, final AutoTextView durationTv, final View lineView1, final View lineView2, final AutoRelativeLayout parentRl, final ImageView soundWaveIv, final AutoTextView titleTv) {
        this.rootView = rootView;
        this.itemView = itemView;
        this.audioRecordIv = audioRecordIv;
        this.contentParentLl = contentParentLl;
        this.coverIv = coverIv;
        this.describeTv = describeTv;
        this.durationTv = durationTv;
        this.lineView1 = lineView1;
        this.lineView2 = lineView2;
        this.parentRl = parentRl;
        this.soundWaveIv = soundWaveIv;
        this.titleTv = titleTv;
    }

    public static AudioplayVhAudioPlayBinding bind(final View view) {
        // The cast comes before any lookup, so a root of the wrong type fails with
        // ClassCastException even if every child is present.
        final AudioPlayItemView audioPlayItemView = (AudioPlayItemView)view;
        // Each step stores the ID it is about to look for; if, say, audioRecordIv and
        // contentParentLl are found but coverIv is not, id is left at R.id.coverIv and the message
        // below names that entry.
        int id = R.id.audioRecordIv;
        final ImageView audioRecordIv = ViewBindings.findChildViewById(view, id);
        if (audioRecordIv != null) {
            id = R.id.contentParentLl;
            final AutoLinearLayout contentParentLl = ViewBindings.findChildViewById(view, id);
            if (contentParentLl != null) {
                id = R.id.coverIv;
                final AutoRoundImageView coverIv = ViewBindings.findChildViewById(view, id);
                if (coverIv != null) {
                    id = R.id.describeTv;
                    final AutoTextView describeTv = ViewBindings.findChildViewById(view, id);
                    if (describeTv != null) {
                        id = R.id.durationTv;
                        final AutoTextView durationTv = ViewBindings.findChildViewById(view, id);
                        if (durationTv != null) {
                            id = R.id.lineView1;
                            final View lineView1 = ViewBindings.findChildViewById(view, id);
                            if (lineView1 != null) {
                                id = R.id.lineView2;
                                final View lineView2 = ViewBindings.findChildViewById(view, id);
                                if (lineView2 != null) {
                                    id = R.id.parentRl;
                                    final AutoRelativeLayout parentRl = ViewBindings.findChildViewById(view, id);
                                    if (parentRl != null) {
                                        id = R.id.soundWaveIv;
                                        final ImageView soundWaveIv = ViewBindings.findChildViewById(view, id);
                                        if (soundWaveIv != null) {
                                            id = R.id.titleTv;
                                            final AutoTextView titleTv = ViewBindings.findChildViewById(view, id);
                                            if (titleTv != null) {
                                                // Reached only when all nine lookups returned
                                                // non-null views, so every public field of the
                                                // binding is non-null.
                                                return new AudioplayVhAudioPlayBinding(audioPlayItemView, audioPlayItemView, audioRecordIv, contentParentLl, coverIv, describeTv, durationTv, lineView1, lineView2, parentRl, soundWaveIv, titleTv);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the stored ID into a package:type/entry name, so the message
        // points at the layout child that was absent.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static AudioplayVhAudioPlayBinding inflate(final LayoutInflater layoutInflater) {
        // Convenience form with no parent and no attaching, so the item gets no parent-derived
        // layout parameters and the addView branch is skipped.
        return inflate(layoutInflater, null, false);
    }

    public static AudioplayVhAudioPlayBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // The layout is always inflated unattached; the parent only shapes layout parameters, and
        // addView below attaches it when attachToRoot is true, which needs a non-null viewGroup.
        final View root = layoutInflater.inflate(R.layout.audioplay_vh_audio_play, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public AudioPlayItemView getRoot() {
        return this.rootView;
    }
}
