/*
 * Exits the app after 20 minutes. startWork starts a one-minute interval that is observed on a new
 * thread, and once the tick count reaches the limit it calls onExitTimeout, which calls exitApp.
 * cancelWork unsubscribes the timer. The subscription is static and replaced on each start, so
 * only the latest timer is kept.
 */
package com.jalnoren.plugin.backgroundmanager;

import com.jalnoren.app.App;
import com.jalnoren.net.observer.BaseObserver;
import com.ralbetec.jalnoren.base.proxy.LogUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 退出应用调度器，计时一定时间后自动退出应用
 */
public class ExitAppScheduler {
    private static final String TAG = "ExitAppWork";
    private static final String EXIT_APP_WORK_NAME = "EXIT_APP_WORK";//退出应用的work
    private static final Long EXIT_AFTER_MINUTES = 20L;//20分钟后自动退出应用
    private static Subscription subscription = null;

    /**
     * 取消work运行
     */
    /* package */
    static void cancelWork() {
        LogUtil.e(TAG, "cancelWork " + EXIT_APP_WORK_NAME);
        try {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计时到达后退出应用
     */
    /* package */
    static void onExitTimeout() {
        exitApp();
    }

    /**
     * 退出应用
     */
    private static void exitApp() {
        try {
            LogUtil.e(TAG, "doWork " + EXIT_APP_WORK_NAME);
            App.get().exitImmediately();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始调用 work
     */
    /* package */
    static void startWork() {
        LogUtil.e(TAG, "startWork " + EXIT_APP_WORK_NAME);
        try {
            if (subscription != null) {
                // Cancelling the running timer first means a restart counts from zero again
                // instead of leaving two timers alive.
                cancelWork();
            }
            subscription = Observable.interval(1L, TimeUnit.MINUTES)
                    .observeOn(Schedulers.newThread())//切换到一个全新的独立子线程里运行操作
                    .subscribe(new BaseObserver<Long>() {
                        @Override
                        public void onNext(Long tick) {
                            // Interval ticks start at 0 after the first minute, so tick 19 (19 + 1
                            // = 20) arrives at minute 20 and triggers the exit.
                            if (tick + 1L >= EXIT_AFTER_MINUTES) {
                                onExitTimeout();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
