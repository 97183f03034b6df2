/*
 * Typed view references for the reward ad layout. inflate builds the layout and attaches it to the
 * parent only when asked. bind looks up the five child views by id and throws a
 * NullPointerException if any is missing, so callers never hold a half-filled binding. bind also
 * casts the root, so the layout's root must be a FrameLayout.
 */
package com.jalnoren.plugin.adbase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.adbase.R;

/**
 * Binding for adbase_reward_own_view, the layout of the reward ad views.
 */
public final class AdbaseRewardOwnViewBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout adMedia;
    public final ImageView adIv;
    public final ImageView bgIv;
    public final LinearLayout llClick;
    public final RelativeLayout rlTitleBar;

    private AdbaseRewardOwnViewBinding(FrameLayout rootView, FrameLayout adMedia, ImageView adIv, ImageView bgIv, LinearLayout llClick, RelativeLayout rlTitleBar) {
        this.rootView = rootView;
        this.adMedia = adMedia;
        this.adIv = adIv;
        this.bgIv = bgIv;
        this.llClick = llClick;
        this.rlTitleBar = rlTitleBar;
    }

    public static AdbaseRewardOwnViewBinding bind(View view) {
        FrameLayout adMedia = ViewBindings.findChildViewById(view, R.id.adMedia);
        ImageView adIv = ViewBindings.findChildViewById(view, R.id.adIv);
        ImageView bgIv = ViewBindings.findChildViewById(view, R.id.bgIv);
        LinearLayout llClick = ViewBindings.findChildViewById(view, R.id.llClick);
        RelativeLayout rlTitleBar = ViewBindings.findChildViewById(view, R.id.rlTitleBar);
        if (adMedia == null || adIv == null || bgIv == null || llClick == null || rlTitleBar == null) {
            throw new NullPointerException("Missing required view in adbase_reward_own_view");
        }
        // A root of any other view type throws ClassCastException here.
        return new AdbaseRewardOwnViewBinding((FrameLayout) view, adMedia, adIv, bgIv, llClick, rlTitleBar);
    }

    public static AdbaseRewardOwnViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the new root, not the parent, while the
        // parent still sizes the root's layout params; bind needs that root.
        View view = inflater.inflate(R.layout.adbase_reward_own_view, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null.
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
