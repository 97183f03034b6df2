package com.ralbetec.jalnoren.baseservice.manager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ralbetec.jalnoren.baseservice.template.IStartProcess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Start processes registered at the start and run by the home page, by priority.
 */
public class StartProcessManager {
    private static final StartProcessManager INSTANCE = new StartProcessManager();
    private final List<IStartProcess> processes = new ArrayList<>();

    public static StartProcessManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addProcess(IStartProcess process) {
        processes.add(process);
    }

    /**
     * Runs the processes, lower priority value first, until one shows its window.
     */
    public synchronized void runProcesses(Activity activity, Bundle bundle) {
        List<IStartProcess> sorted = new ArrayList<>(processes);
        sorted.sort(Comparator.comparingInt(IStartProcess::getPriority));
        for (IStartProcess process : sorted) {
            boolean shown = process.startProcess(activity, bundle);
            Log.d("StartProcess", process.getTag() + " shown=" + shown);
            if (shown) {
                return;
            }
        }
    }
}
