/*
 * Stand-in for the maker's debug-system SDK: keeps the debug pages added to it, each with the
 * buttons made from its nested WidgetButton classes. It has no screen of its own.
 */
package com.ralbetec.jalnoren.ds.base;

import com.ralbetec.jalnoren.ds.base.widget.WidgetButton;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DebugSystemManager {

    private static final DebugSystemManager INSTANCE = new DebugSystemManager();

    private final Map<Object, List<WidgetButton>> pages = new LinkedHashMap<>();

    private DebugSystemManager() {
    }

    public static DebugSystemManager getInstance() {
        return INSTANCE;
    }

    public void addPage(Object page) {
        List<WidgetButton> buttons = new ArrayList<>();
        for (Class<?> nested : page.getClass().getDeclaredClasses()) {
            if (!WidgetButton.class.isAssignableFrom(nested)) {
                continue;
            }
            try {
                Constructor<?> constructor = nested.getDeclaredConstructor();
                constructor.setAccessible(true);
                buttons.add((WidgetButton) constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make " + nested.getName(), e);
            }
        }
        pages.put(page, buttons);
    }

    /** Each page with its buttons, in the order added. */
    public Map<Object, List<WidgetButton>> getPages() {
        return pages;
    }
}
