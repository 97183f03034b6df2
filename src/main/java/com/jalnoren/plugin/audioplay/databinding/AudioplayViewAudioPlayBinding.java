/*
 * View binding for the audio play view layout. bind searches the root for nine required children
 * by ID in a fixed order and builds the binding only if all exist, casting the root to
 * AutoRelativeLayout last; the first missing child ends the search with an exception naming it.
 * inflate parses the layout, optionally attaches it, and passes its root to bind.
 */
package com.jalnoren.plugin.audioplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.audioplay.R;
import com.jalnoren.plugin.audioplay.view.AudioPlayOperationView;
import com.superdo.magina.autolayout.widget.AutoRelativeLayout;

public final class AudioplayViewAudioPlayBinding implements ViewBinding {
    public final ImageView bgIv;
    public final ImageView expansionListIv;
    public final ImageView guideGestureIv;
    public final AutoRelativeLayout listParentRl;
    public final RecyclerView listRcc;
    public final ImageView listViewBgIv;
    public final View notchView;
    /**
     * Private root, returned by getRoot; it is the same view bind received, cast to
     * AutoRelativeLayout.
     */
    private final AutoRelativeLayout rootView;
    public final AudioPlayOperationView playView;
    public final View shrinkListClickAreaView;
    private AudioplayViewAudioPlayBinding(final AutoRelativeLayout rootView, final ImageView bgIv, final ImageView expansionListIv, final ImageView guideGestureIv, final AutoRelativeLayout listParentRl, final RecyclerView listRcc, final ImageView listViewBgIv, final View notchView, final AudioPlayOperationView playView, final View shrinkListClickAreaView) {
        this.rootView = rootView;
        this.bgIv = bgIv;
        this.expansionListIv = expansionListIv;
        this.guideGestureIv = guideGestureIv;
        this.listParentRl = listParentRl;
        this.listRcc = listRcc;
        this.listViewBgIv = listViewBgIv;
        this.notchView = notchView;
        this.playView = playView;
        this.shrinkListClickAreaView = shrinkListClickAreaView;
    }

    public static AudioplayViewAudioPlayBinding bind(final View view) {
        // id always holds the ID being looked up, so when findChildViewById returns null the throw
        // below still knows which child was missing; for example, a layout lacking notchView stops
        // at that step with id equal to R.id.notchView.
        int id = R.id.bgIv;
        final ImageView bgIv = ViewBindings.findChildViewById(view, id);
        if (bgIv != null) {
            id = R.id.expansionListIv;
            final ImageView expansionListIv = ViewBindings.findChildViewById(view, id);
            if (expansionListIv != null) {
                id = R.id.guideGestureIv;
                final ImageView guideGestureIv = ViewBindings.findChildViewById(view, id);
                if (guideGestureIv != null) {
                    id = R.id.listParentRl;
                    final AutoRelativeLayout listParentRl = ViewBindings.findChildViewById(view, id);
                    if (listParentRl != null) {
                        id = R.id.listRcc;
                        final RecyclerView listRcc = ViewBindings.findChildViewById(view, id);
                        if (listRcc != null) {
                            id = R.id.listViewBgIv;
                            final ImageView listViewBgIv = ViewBindings.findChildViewById(view, id);
                            if (listViewBgIv != null) {
                                id = R.id.notchView;
                                final View notchView = ViewBindings.findChildViewById(view, id);
                                if (notchView != null) {
                                    id = R.id.playView;
                                    // playView is typed as AudioPlayOperationView; if the view
                                    // under this ID has another type, the generic lookup's
                                    // assignment fails with ClassCastException rather than
                                    // returning null.
                                    final AudioPlayOperationView playView = ViewBindings.findChildViewById(view, id);
                                    if (playView != null) {
                                        id = R.id.shrinkListClickAreaView;
                                        final View shrinkListClickAreaView = ViewBindings.findChildViewById(view, id);
                                        if (shrinkListClickAreaView != null) {
                                            // The root cast happens only here, after every lookup
                                            // succeeded; a root of a different class throws
                                            // ClassCastException at this point.
                                            return new AudioplayViewAudioPlayBinding((AutoRelativeLayout)view, bgIv, expansionListIv, guideGestureIv, listParentRl, listRcc, listViewBgIv, notchView, playView, shrinkListClickAreaView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message appends the resource name of the last ID tried, which is the missing child.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static AudioplayViewAudioPlayBinding inflate(final LayoutInflater layoutInflater) {
        // No parent and no attaching, so the attachToRoot branch is skipped and a null viewGroup
        // is never dereferenced.
        return inflate(layoutInflater, null, false);
    }

    public static AudioplayViewAudioPlayBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Inflated unattached so the parent contributes layout parameters only; addView below
        // attaches when requested and requires viewGroup to be non-null in that case.
        final View root = layoutInflater.inflate(R.layout.audioplay_view_audio_play, viewGroup, false);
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
