package com.jalnoren.plugin.rate.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalnoren.plugin.rate.R;
import com.jalnoren.plugin.rate.manager.RateGuideManager;

/**
 * The rate guide screen: rating opens the app's store page, closing reports the close; either way
 * the guide is turned off. Leaving it, by a button or by back, finishes a pending window link.
 */
public class RateGuideActivity extends Activity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RateGuideActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_activity_guide);
        RateGuideManager manager = RateGuideManager.getInstance();
        findViewById(R.id.rateBtn).setOnClickListener(v -> {
            openStorePage();
            manager.disableRateGuide();
            leave();
        });
        findViewById(R.id.closeBtn).setOnClickListener(v -> {
            manager.onRateGuideCloseClicked();
            manager.dismissRateGuide();
            leave();
        });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void leave() {
        RateGuideManager.getInstance().finishWindowLinkIfPending();
        finish();
    }
}
