/*
 * Opens an ad link after two guards, one against rapid repeat clicks and one against a missing
 * network. Type "1" opens the external browser and falls back to the in-app web page if that
 * throws. Any other type opens the in-app web page, with an empty title when the top bar is
 * hidden. The singleton is created lazily by the holder class.
 */
package com.jalnoren.plugin.googlead.logic;

import com.jalnoren.activity.BaseUnifyWebViewActivity;
import com.jalnoren.app.App;
import com.jalnoren.plugin.googlead.R;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;

/**
 * 谷歌广告跳转
 */
public class GoogleAdJumper {

    //采用单例模式初始化类
    private static class SingletonHolder {
        private static final GoogleAdJumper INSTANCE = new GoogleAdJumper();
    }

    //单例模式，提供类的静态实例方法
    public static synchronized GoogleAdJumper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GoogleAdJumper() {
    }

    /**
     * 跳转广告
     *
     * @param title     标题
     * @param url       链接地址
     * @param wh        未使用
     * @param tag       未使用
     * @param type      广告类型，"1"-手机浏览器打开，其他-应用内打开
     * @param fullUrl   是否从url全路径进入
     * @param isShowTop 是否要显示广告顶部导航栏
     * @param isActive  是否需要激活检测
     */
    public void openAd(String title, String url, String wh, String tag, String type, boolean fullUrl, boolean isShowTop, boolean isActive) {
        //限制连续点击
        long time = System.currentTimeMillis();
        // When clickLock returns true this click is dropped; otherwise the click time is stored in
        // App.lastTime.
        if (ApkUtil.clickLock(time)) {
            return;
        }
        App.get().lastTime = time;
        //如果没有可用网络，弹出网络不可用提示并返回
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastShort(UIUtil.getString(R.string.bb_network_error));
            return;
        }
        // In both branches fullUrl is passed inverted to the web page, and mainActivity is used as
        // the starting context.
        if ("1".equals(type)) {
            try {
                ApkUtil.openBrowser(url, 0);
            } catch (Exception e) {
                //浏览器打开失败时改为应用内打开
                BaseUnifyWebViewActivity.toActivity(App.get().mainActivity, !fullUrl, url, title, isActive, isShowTop);
            }
        } else {
            if (!isShowTop) {
                title = "";
            }
            BaseUnifyWebViewActivity.toActivity(App.get().mainActivity, !fullUrl, url, title, isActive, isShowTop);
        }
    }

    /**
     * Returns an empty string whatever url is given.
     */
    public String getDefaultUrl(String url) {
        return "";
    }


}
