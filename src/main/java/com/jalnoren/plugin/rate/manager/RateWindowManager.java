/*
 * Decides whether the rate button and the start-up rate window may show, and registers a start-up
 * process that opens the guide through RateGuideManager. canShowRate combines two remote config
 * values with the stored activation flag and remembers a negative answer for the rest of the
 * process. The window shows at most once, because a stored flag is set after it opens, and never
 * on the first start of the current app version.
 */
package com.jalnoren.plugin.rate.manager;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.base.constants.StartProcessPriority;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.baseservice.template.IStartProcess;

/**
 * 主要负责控制
 *  1、按钮是否展示
 *  2、弹窗链是否展示
 */
public class RateWindowManager {

    private static RateWindowManager instance;

    public static RateWindowManager getInstance() {
        if (null == instance) {
            instance = new RateWindowManager();
        }
        return instance;
    }

    private static final String matrixRateConfigKey = "matrix_Game_Rate";//矩阵的游戏配置key
    private static final String windowLinkShownKey = "IS_ALREADY_SHOW_RATE_IN_WINDOW_LINK";//是否弹窗链已经展示过

    /**
     * Null until the first check; only a false result short-circuits later calls, while a true
     * result is recomputed each time.
     */
    private Boolean canShowRate = null;//本次启动，给默认值,避免重复判断

    /**
     * 返回本次启动，是否可以展示
     */
    public boolean canShowRate() {
        // Once false, later calls return false without rereading config, so a config change during
        // this process has no effect here.
        if (null != canShowRate && !canShowRate) {
            //本次启动已经判断已经为false，直接返回结果
            log("canShowRateValue = false");
            return false;
        }

        // Any one of three conditions gives false: the game-level switch is on, the global show
        // flag is off, or the guide was deactivated.
        if (ConfigManager.getInstance().getConfig(matrixRateConfigKey, "switch", false)) {
            log("游戏层开关是开启，不展示");
            canShowRate = false;
            return false;
        }
        if (!ConfigManager.getInstance().getConfig("matrix_Show_Rate_Dialog", "show", false)) {
            log("全局配置获取到的值是false，不展示");
            canShowRate = false;
            return false;
        }
        if (!RateGuideManager.getInstance().isRateGuideActivated()) {
            log("弹窗被点击过：点击关闭按钮/评星被点击过，不展示");
            canShowRate = false;
            return false;
        }
        canShowRate = true;
        return true;
    }


    /**
     * 按钮
     */
    public boolean shouldShowRateButton() {
        //开关逻辑
        if (!canShowRate()) {
            return false;
        }

        long curVersionStartCount = BBAppHelper.getAppStartInfo().getCurVersionAppStartCount();
        //本版本的首次启动且是游戏世界应用
        if (ApkUtil.isGameWorldApp() && curVersionStartCount == 1) {
            log("按钮：是第一次启动,展示");
            return true;
        } else {
            log("按钮：跟随弹窗链");
        }
        return shouldShowRateWindowLink();
    }

    /**
     * 弹窗链
     */
    public boolean shouldShowRateWindowLink() {
        //开关逻辑
        if (!canShowRate()) {
            log("弹窗链：开关逻辑 + 是否点击逻辑，不展示");
            return false;
        }

        // Set by the start-up process after it opens the guide, so the window shows at most once.
        if (SpUtil.getBoolean(windowLinkShownKey, false)) {
            log("弹窗链：已经展示过，不展示");
            return false;
        }

        // A count of 1 means the first start of this version; the window waits until at least the
        // second.
        if (BBAppHelper.getAppStartInfo().getCurVersionAppStartCount() == 1) {
            log("弹窗链：是第一次启动，不展示");
            return false;
        }
        if (!NetUtil.isNetActive()) {
            log("弹窗链：无网络，不展示");
            return false;
        }
        log("弹窗链 展示");
        return true;
    }

    /**
     * 弹窗
     */
    public void addRateStartProcess() {
        if (!ApkUtil.isGameWorldApp()) {
            //不存在WelcomeView，不添加弹窗
            log("不存在WelcomeView，不添加弹窗链");
            return;
        }
        StartProcessManager.getInstance().addProcess(new IStartProcess() {
            @Override
            public int getPriority() {
                return StartProcessPriority.Rate;
            }

            @Override
            public boolean startProcess(Activity activity, Bundle bundle) {
                //收敛show之前的逻辑
                if (shouldShowRateWindowLink()) {
                    RateGuideManager.getInstance().showRateGuideFromLink("首页");
                    // Written after opening so that later starts see the window as already shown.
                    SpUtil.putBoolean(windowLinkShownKey, true);
                    return true;
                }
                return false;
            }

            @Override
            public String getTag() {
                return "Rate";
            }

            @Override
            public void stopProcess() {

            }
        });
    }

    public void log(String msg) {
        LogUtil.e("Rate", msg);
    }
}
