package com.jalnoren.base.constants;

/**
 * Order of the start processes at the home page: a lower value runs first.
 */
public interface StartProcessPriority {
    int Rate = 100;
}
