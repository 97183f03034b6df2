/*
 * Opens a web page inside the app, optionally under a title bar. toActivity packs the url, the
 * title and the top-bar flag into intent extras under the three key constants. onCreate reads them
 * back and builds a vertical layout: a title TextView above a WebView that fills the rest of the
 * screen.
 */
package com.jalnoren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.base.BBHelper;

/**
 * Plain in-app web page: a top bar with the title (when shown) above a WebView loading the url.
 */
public class BaseUnifyWebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_TOP = "isShowTop";

    /**
     * isSplice and isActive are taken for the callers' form; this plain page does not use them.
     */
    public static void toActivity(Context context, boolean isSplice, String url, String title, boolean isActive, boolean isShowTop) {
        // A null context falls back to the application context, so callers that have no activity
        // can still open the page.
        Context from = context != null ? context : BBHelper.getAppContext();
        Intent intent = new Intent(from, BaseUnifyWebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SHOW_TOP, isShowTop);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        // The bar shows when the extra is absent, and only an explicit false hides it. GONE frees
        // the bar's space for the WebView.
        titleView.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TOP, true) ? View.VISIBLE : View.GONE);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        page.addView(titleView);
        // A height of 0 with weight 1 makes the WebView take all the height left under the title
        // bar.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(page);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
