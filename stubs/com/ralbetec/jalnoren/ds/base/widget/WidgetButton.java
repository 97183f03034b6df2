/*
 * Stand-in for the maker's debug-system SDK: a titled button on a debug page.
 */
package com.ralbetec.jalnoren.ds.base.widget;

public abstract class WidgetButton {

    private final String title;

    protected WidgetButton(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void onClick();
}
