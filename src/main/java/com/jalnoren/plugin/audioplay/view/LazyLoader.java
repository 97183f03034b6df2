/*
 * Runs loadContent only once a non-empty source, attachment and visibility all hold at the same
 * time. Becoming visible while attached loads at once. A source set, or a detach, while the view
 * is not showing marks needsLoad, so onAttach loads later if the view is visible.
 */
package com.jalnoren.plugin.audioplay.view;

import android.text.TextUtils;

/**
 * 延迟加载辅助工具
 */
public abstract class LazyLoader {
    private boolean needsLoad, attached, visible;
    private String source;//内容源

    /**
     * 设置页面是否真正显示出来
     */
    public void setVisible(boolean visible) {
        // Repeated calls with the same value return early, so only a change to visible can start a
        // load.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible && attached && !TextUtils.isEmpty(source/*内容源*/)) {
            needsLoad = false;
            loadContent();
        }
    }

    public void onDetach() {
        attached = false;
        // A non-empty source must load again on the next attach, so it is marked as pending here.
        if (!TextUtils.isEmpty(source/*内容源*/)) {
            needsLoad = true;
        }
    }

    public void onAttach() {
        attached = true;
        if (visible && needsLoad) {
            needsLoad = false;
            loadContent();
        }
    }

    public void setSource(String source) {
        if (TextUtils.equals(this.source/*内容源*/, source)) {
            return;
        }
        this.source = source;
        // An empty source has nothing to load, now or at the next attach.
        needsLoad = !TextUtils.isEmpty(source);
        if (visible && attached && needsLoad) {
            needsLoad = false;
            loadContent();
        }
    }

    public abstract void loadContent();
}
