/*
 * Manages the rate guide: it opens the guide screen, keeps whether the guide is still active in a
 * stored boolean, and reports rate events. Opens started by the start-up window chain set a
 * pending flag, and finishWindowLinkIfPending later posts a bus event so that chain can go on.
 * requestRateGuide saves the page and event id that trackRateEvent needs, and until it runs
 * tracking does nothing.
 */
package com.jalnoren.plugin.rate.manager;

import com.jalnoren.plugin.rate.R;
import com.jalnoren.plugin.rate.game.RateEventTracker;
import com.jalnoren.plugin.rate.ui.RateGuideActivity;
import com.jalnoren.plugins.pao.MagicViewPao;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.utils.RxBus;

/**
 * 谷歌评分引导整个rate逻辑的管理者
 **/

public class RateGuideManager {

    /**
     * Stored flag that reads as true when it was never written; disabling or dismissing writes
     * false, after which isRateGuideActivated returns false.
     */
    public static final String RATE_GUIDE_ACTIVATE_KEY = "SP_GOOGLE_RATE_GUIDE_ACTIVATE";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RateGuideManager instance;//单例
    private String eventPage = "";
    private String eventId = "";


    private RateGuideManager() {

    }

    public static RateGuideManager getInstance() {
        if (null == instance) {
            instance = new RateGuideManager();
        }
        return instance;
    }

    public void init() {

    }

    /**
     * 取消并禁用评分
     */
    public void disableRateGuide() {
        SpUtil.putBoolean(RATE_GUIDE_ACTIVATE_KEY, false);
        MagicViewPao.hideRateButton();
    }

    /**
     * 从某个页面触发弹框
     */
    public void showRateGuideFromPage(String from) {
        openRateGuide();
    }

    /**
     * 点击关闭触发
     */
    public void dismissRateGuide() {
        SpUtil.putBoolean(RATE_GUIDE_ACTIVATE_KEY, false);
        MagicViewPao.hideRateButton();
    }

    /**
     * Set on each openRateGuide call and cleared once the finish event is posted, so the event
     * goes out at most once until the next open.
     */
    private boolean windowLinkPending = false;
    public void openRateGuide() {
        windowLinkPending = true;
        //打开
        RateGuideActivity.launch(BBHelper.getCurActivity());
    }

    /**
     * 由弹窗链调用，不需要埋点
     */
    public void showRateGuideFromLink(String from) {
        openRateGuide();
    }

    /**
     * 完成弹窗链中的rate环节，发送广播让弹窗链继续
     */
    public void finishWindowLinkIfPending() {
        if (windowLinkPending) {
            RxBus.get().post("StartWindowsLinksManger", "finish_rate_window");
            windowLinkPending = false;
        }
    }

    /**
     * 评分引导弹窗的入口方法
     * 无网络时给出提示
     */
    public void requestRateGuide(String reportId, String page, String eventId) {
        eventPage = page;
        this.eventId = eventId;
        // Without a network a toast shows, result -1 is tracked, and any pending chain step is
        // finished so the chain can continue without the guide.
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastShort(UIUtil.getString(R.string.common_no_network_call_parent_tips));
            trackRateEvent("-1", "net_error");
            finishWindowLinkIfPending();
            return;
        }

        if (!isRateGuideActivated()) {
            trackRateEvent("0", "already_show");
            finishWindowLinkIfPending();
            return;
        }
        // Unlike openRateGuide, this path does not set windowLinkPending.
        RateGuideActivity.launch(BBHelper.getCurActivity());
    }

    public void onRateGuideCloseClicked() {
        getInstance().trackRateEvent("2", "click_close");
    }

    public Boolean isRateGuideActivated() {
        return SpUtil.getBoolean(RATE_GUIDE_ACTIVATE_KEY, true);//核心弹框
    }

    public void trackRateEvent(String result, String failReason) {
        // Nothing is reported while eventId is empty, as it is until requestRateGuide stores one.
        if (eventId.isEmpty()) {
            return;
        }
        RateEventTracker tracker = RateEventTracker.INSTANCE;
        String event = tracker.buildEventString(result, failReason);
        tracker.report(eventPage, eventId, event);
    }
}
