package com.ralbetec.jalnoren.baseservice.template;

import android.app.Activity;
import android.os.Bundle;

/**
 * A step that the home page runs at the start (see StartProcessManager).
 */
public interface IStartProcess {
    int getPriority();

    /**
     * Returns true when the step showed its window.
     */
    boolean startProcess(Activity activity, Bundle bundle);

    String getTag();

    void stopProcess();
}
