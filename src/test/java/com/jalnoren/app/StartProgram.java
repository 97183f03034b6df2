/*
 * Runs a full launch inside Robolectric and leaves a screenshot and a text dump to inspect. Before
 * anything reads the domain, the test points AppSettings at the stub server. It then fakes a
 * connected Wi-Fi network and registers a PlayerService binder so the audio page can bind. It sets
 * up MainActivity, takes the page intent that activity started, and builds that activity by hand,
 * because Robolectric only records started activities. waitUntil advances the main looper until
 * asynchronous work has posted results. collectTexts walks the visible view tree.
 */
package com.jalnoren.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoren.plugin.audioplay.R;
import com.jalnoren.plugin.audioplay.activity.AudioPlayActivity;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.android.audioplayer.PacedAudioTrack;
import com.ralbetec.android.audioplayer.player.PlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The program's start under Robolectric (README): App and its home activity against the stub
 * server on Wi-Fi; the host's part (binding the player service, launching the page the home
 * activity asks for) is done here, and the audio track plays at its pace as on a device. Once the
 * page shows its list and the first sound's progress on the seek bar, it writes
 * target/screenshot.png and prints the page's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PacedAudioTrack.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        // BBDomain.getUrl reads this setting on every call, so setting it before the home activity
        // starts sends all account requests to the stub server.
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the legacy NetworkInfo and the capabilities of the active network are faked, so
        // either style of connectivity check sees Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Robolectric does no real binding: the created service's binder is registered, so
        // bindService for this component receives it.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work that the home activity posted during setup, which includes
        // starting the audio page.
        ShadowLooper.idleMainLooper();
        // The intent that the home activity started is taken from its shadow and launched by hand
        // below.
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, page).setup().get();
        RecyclerView list = activity.findViewById(R.id.listRcc);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The list is waited for first; the seek bar's wait starts only after it.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        waitUntil(() -> seekBar.getProgress() > 0);

        View root = activity.getWindow().getDecorView();
        // Under NATIVE graphics mode, draw renders real pixels into the bitmap; the size follows
        // the decor view laid out under the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Visible texts:" + texts);
        server.stop();
    }

    /** Runs the main looper on, 50 ms of its clock at a time, until the condition holds or 30 s pass. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock. Each pass moves the looper clock 50 ms and sleeps 10
        // ms of real time so background threads can post their results. When time runs out, the
        // method returns quietly with the condition still false.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is hidden or detached, which prunes the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; each other text goes on its own indented line after "Visible
        // texts:".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
