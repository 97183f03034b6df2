/*
 * View binding for the playback controls layout, which includes an AudioPlaySeekBar among image,
 * text and container views. bind looks up fifteen required children by ID, one after another, and
 * only when every lookup succeeds casts the root and builds the binding; the first missing child
 * ends the chain with an exception naming its ID. Both inflate forms parse the layout and route
 * its root through bind, so a binding obtained either way has all fields non-null.
 */
package com.jalnoren.plugin.audioplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.audioplay.R;
import com.jalnoren.plugin.audioplay.view.AudioPlaySeekBar;
import com.ralbetec.jalnoren.autolayout.widget.AutoStrokeTextView;
import com.superdo.magina.autolayout.widget.AutoLinearLayout;
import com.superdo.magina.autolayout.widget.AutoRelativeLayout;
import com.superdo.magina.autolayout.widget.AutoTextView;

public final class AudioplayViewAudioPlayOperationBinding implements ViewBinding {
    public final ImageView audioCoverIv;
    public final ImageView audioLoadBgIv;
    public final AutoTextView audioLoadHintTv;
    public final ImageView audioLoadIv;
    public final ImageView audioLoadMaskIv;
    public final AutoStrokeTextView audioNameTv;
    public final ImageView audioRecordIv;
    public final AutoRelativeLayout coverParentRl;
    public final AutoTextView currentPlayScheduleTv;
    public final ImageView lastAudioIv;
    public final ImageView nextAudioIv;
    public final AutoLinearLayout operationParentLl;
    public final ImageView playAudioIv;
    public final AudioPlaySeekBar seekbar;
    public final AutoTextView totalPlayScheduleTv;
    /**
     * Private root kept for getRoot; it is the view passed to bind, cast to AutoRelativeLayout.
     */
    private final AutoRelativeLayout rootView;
    /**
     * Only bind calls this private constructor, after checking each argument is non-null, so the
     * public fields are never null.
     */
    private AudioplayViewAudioPlayOperationBinding(final AutoRelativeLayout rootView, final ImageView audioCoverIv, final ImageView audioLoadBgIv, final AutoTextView audioLoadHintTv, final ImageView audioLoadIv, final ImageView audioLoadMaskIv, final AutoStrokeTextView audioNameTv, final ImageView audioRecordIv, final AutoRelativeLayout coverParentRl, final AutoTextView currentPlayScheduleTv, final ImageView lastAudioIv, final ImageView nextAudioIv, final AutoLinearLayout operationParentLl, final ImageView playAudioIv, final AudioPlaySeekBar seekbar, final AutoTextView totalPlayScheduleTv) {
        this.rootView = rootView;
        this.audioCoverIv = audioCoverIv;
        this.audioLoadBgIv = audioLoadBgIv;
        this.audioLoadHintTv = audioLoadHintTv;
        this.audioLoadIv = audioLoadIv;
        this.audioLoadMaskIv = audioLoadMaskIv;
        this.audioNameTv = audioNameTv;
        this.audioRecordIv = audioRecordIv;
        this.coverParentRl = coverParentRl;
        this.currentPlayScheduleTv = currentPlayScheduleTv;
        this.lastAudioIv = lastAudioIv;
        this.nextAudioIv = nextAudioIv;
        this.operationParentLl = operationParentLl;
        this.playAudioIv = playAudioIv;
        this.seekbar = seekbar;
        this.totalPlayScheduleTv = totalPlayScheduleTv;
    }

    public static AudioplayViewAudioPlayOperationBinding bind(final View view) {
        // id is overwritten just before each lookup; when a lookup returns null the chain falls
        // through to the throw with id still naming the child that was missing.
        int id = R.id.audioCoverIv;
        final ImageView audioCoverIv = ViewBindings.findChildViewById(view, id);
        if (audioCoverIv != null) {
            id = R.id.audioLoadBgIv;
            final ImageView audioLoadBgIv = ViewBindings.findChildViewById(view, id);
            if (audioLoadBgIv != null) {
                id = R.id.audioLoadHintTv;
                final AutoTextView audioLoadHintTv = ViewBindings.findChildViewById(view, id);
                if (audioLoadHintTv != null) {
                    id = R.id.audioLoadIv;
                    final ImageView audioLoadIv = ViewBindings.findChildViewById(view, id);
                    if (audioLoadIv != null) {
                        id = R.id.audioLoadMaskIv;
                        final ImageView audioLoadMaskIv = ViewBindings.findChildViewById(view, id);
                        if (audioLoadMaskIv != null) {
                            id = R.id.audioNameTv;
                            // audioNameTv is an AutoStrokeTextView; a view of a different class
                            // under this ID fails the generic lookup's assignment with
                            // ClassCastException rather than reaching the missing-view message.
                            final AutoStrokeTextView audioNameTv = ViewBindings.findChildViewById(view, id);
                            if (audioNameTv != null) {
                                id = R.id.audioRecordIv;
                                final ImageView audioRecordIv = ViewBindings.findChildViewById(view, id);
                                if (audioRecordIv != null) {
                                    id = R.id.coverParentRl;
                                    final AutoRelativeLayout coverParentRl = ViewBindings.findChildViewById(view, id);
                                    if (coverParentRl != null) {
                                        id = R.id.currentPlayScheduleTv;
                                        final AutoTextView currentPlayScheduleTv = ViewBindings.findChildViewById(view, id);
                                        if (currentPlayScheduleTv != null) {
                                            id = R.id.lastAudioIv;
                                            final ImageView lastAudioIv = ViewBindings.findChildViewById(view, id);
                                            if (lastAudioIv != null) {
                                                id = R.id.nextAudioIv;
                                                final ImageView nextAudioIv = ViewBindings.findChildViewById(view, id);
                                                if (nextAudioIv != null) {
                                                    id = R.id.operationParentLl;
                                                    final AutoLinearLayout operationParentLl = ViewBindings.findChildViewById(view, id);
                                                    if (operationParentLl != null) {
                                                        id = R.id.playAudioIv;
                                                        final ImageView playAudioIv = ViewBindings.findChildViewById(view, id);
                                                        if (playAudioIv != null) {
                                                            id = R.id.seekbar;
                                                            // Same typing rule for the seekbar: the view under
                                                            // this ID must be an AudioPlaySeekBar in the layout.
                                                            final AudioPlaySeekBar seekbar = ViewBindings.findChildViewById(view, id);
                                                            if (seekbar != null) {
                                                                id = R.id.totalPlayScheduleTv;
                                                                final AutoTextView totalPlayScheduleTv = ViewBindings.findChildViewById(view, id);
                                                                // Last of the fifteen checks; if all fourteen
                                                                // earlier views exist but totalPlayScheduleTv does
                                                                // not, id is R.id.totalPlayScheduleTv when control
                                                                // reaches the throw.
                                                                if (totalPlayScheduleTv != null) {
                                                                    // The root cast to AutoRelativeLayout occurs only
                                                                    // here, after every child was found, so a root of
                                                                    // another class fails with ClassCastException only
                                                                    // once the children check out.
                                                                    return new AudioplayViewAudioPlayOperationBinding((AutoRelativeLayout)view, audioCoverIv, audioLoadBgIv, audioLoadHintTv, audioLoadIv, audioLoadMaskIv, audioNameTv, audioRecordIv, coverParentRl, currentPlayScheduleTv, lastAudioIv, nextAudioIv, operationParentLl, playAudioIv, seekbar, totalPlayScheduleTv);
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
                        }
                    }
                }
            }
        }
        // Concatenates the fixed prefix with the resource name of the failing ID, in
        // package:type/entry form from getResourceName.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static AudioplayViewAudioPlayOperationBinding inflate(final LayoutInflater layoutInflater) {
        // Parent-less form: viewGroup is null and attachToRoot false, so the addView branch is
        // skipped.
        return inflate(layoutInflater, null, false);
    }

    public static AudioplayViewAudioPlayOperationBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Always inflated with attachToRoot false so the parent only supplies layout parameters
        // and bind receives the layout's own root rather than the parent; attaching is done
        // separately just below.
        final View root = layoutInflater.inflate(R.layout.audioplay_view_audio_play_operation, viewGroup, false);
        if (attachToRoot) {
            // Runs only when attachToRoot is true, which requires a non-null viewGroup; the view
            // is added before bind runs, so a missing child still throws after it has been
            // attached.
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public AutoRelativeLayout getRoot() {
        return this.rootView;
    }
}
