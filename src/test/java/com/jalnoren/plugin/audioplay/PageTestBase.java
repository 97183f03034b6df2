/*
 * Runs App from the manifest, the home activity and the audio-play page against a stub album
 * server, while doing the host's part of Android. Before each test, startHost starts the server,
 * points the settings at it, reports Wi-Fi, creates the player service and hands its binder to any
 * bindService for it, and records every MediaPlayer created so effect sounds can be counted. Tests
 * then call open(), which creates home, takes the activity home started and builds it as the page.
 * Helpers drive the main looper and clock while real threads work. stopHost destroys the page,
 * then clears process-wide statics by reflection and setters, so the next test starts as a fresh
 * process.
 */
package com.jalnoren.plugin.audioplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoren.app.App;
import com.jalnoren.app.AppSettings;
import com.jalnoren.app.MainActivity;
import com.jalnoren.plugin.audioplay.activity.AudioPlayActivity;
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics;
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean;
import com.jalnoren.plugin.audioplay.logic.AudioPlayController;
import com.jalnoren.plugin.audioplay.logic.PlayIndexState;
import com.jalnoren.plugin.audioplay.logic.PlaybackFlag;
import com.jalnoren.plugin.audioplay.view.AudioPlayOperationView;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.android.audioplayer.manager.PlayerManager;
import com.ralbetec.android.audioplayer.PacedAudioTrack;
import com.ralbetec.android.audioplayer.player.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the program's start (App from the manifest, the home activity, the audio-play module) against
 * the stub album server, and does the host's part of Android: network state, the player service
 * binding, the end of the process between tests.
 */
@RunWith(RobolectricTestRunner.class)
// A package of its own (no classes) gives these tests their own sandbox, apart from other tests' state.
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.jalnoren.plugin.audioplay.page")
public abstract class PageTestBase {
    protected static final int WIFI = NetworkCapabilities.TRANSPORT_WIFI;
    protected static final int MOBILE = NetworkCapabilities.TRANSPORT_CELLULAR;
    /**
     * No transport constant is negative; net() treats this value as "clear the active network".
     */
    protected static final int NONE = -1;
    protected static final String ANALYTICS = "AiolosAnalysis";

    protected App app;
    protected StubServer server;
    protected ActivityController<MainActivity> home;
    protected ActivityController<AudioPlayActivity> page;
    protected Intent pageIntent;
    private ServiceController<PlayerService> player;
    /**
     * Every MediaPlayer created in the test lands here; effects() filters by raw resource id, so
     * players with no resource are ignored.
     */
    private final List<ShadowMediaPlayer> effects = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Frames come as the clock advances; the page's endless animations would run it away.
        ShadowChoreographer.setPaused(true);
        server = StubServer.start();
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl());
        AppSettings.set(AppSettings.FLOW_VERIFY, "true");
        // Without this grant the app could not read the network state set by net().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        net(WIFI);
        // The service is only created; the registration below makes the app's bindService calls
        // for PlayerService receive this binder.
        player = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                player.get().onBind(new Intent()));
        // Every source reports a 500 ms length with no preparation delay, so effect sounds are
        // ready at once and end quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> effects.add(shadow));
    }

    @After
    public void stopHost() throws Exception {
        try {
            // The page may be missing, if open() was never called, or already destroyed by the
            // test.
            if (page != null && !page.get().isDestroyed()) {
                // The page first selects the sound that its other threads prepared.
                if (AudioPlayController.INSTANCE.getListener() != null) {
                    AudioPlayOperationView playView = view(R.id.playView);
                    waitFor("first sound selected", () -> playView.getAlbumAudioBean() != null);
                }
                page.pause().stop().destroy();
            }
        } finally {
            // The process ends: the host disconnects and destroys the player service, and what
            // the program keeps for the process starts afresh.
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                connection.onServiceDisconnected(new ComponentName(app, PlayerService.class));
            }
            player.destroy();
            ((Set<?>) field(PlayerManager.class, "onPlayerConnectedCallbackSet").get(null)).clear();
            // Resets the parent-check lock that three wrong answers leave behind.
            field(VerifyPao.class, "lockedUntil").setLong(null, -1);
            PlaybackFlag.INSTANCE.setEnabled(false);
            PlayIndexState.INSTANCE.setRequestedPosition(0);
            PlayIndexState.INSTANCE.resetActivePosition();
            // Sends what this test left unreported, so it does not appear in the next test's logs.
            AudioPlayAnalytics.INSTANCE.reportPlayedSounds();
            // Stops whatever server the field holds now, including one a test restarted.
            server.stop();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** WIFI, MOBILE or NONE. */
    protected void net(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (transport == NONE) {
            // Only the network info is cleared; capabilities set earlier stay, but with no active
            // network.
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                transport == WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // The capabilities are bound to the active network, so a query on that network sees the
        // transport.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Home page create, which opens the page for the album; the page covers home. */
    protected AudioPlayActivity open(int albumId) {
        // Home reads the album id from settings at create, so it must be set first.
        AppSettings.set(AppSettings.WELCOME_ALBUM_ID, String.valueOf(albumId));
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets home run what it posted before starting the page.
        idle();
        // Fails if home has started no activity for a result.
        pageIntent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        page = Robolectric.buildActivity(AudioPlayActivity.class, pageIntent).setup();
        // Home goes to the background as it would when the page covers it.
        home.pause().stop();
        return page.get();
    }

    /** Runs what is due, past the next frame (a pending layout holds posted tasks back). */
    protected static void idle() {
        // 20 ms passes the next 16 ms frame, after which tasks held behind a pending layout run.
        idle(20);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drives the main looper and the clock while real threads work, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is real time, not looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each turn advances the looper clock 25 ms and sleeps 5 ms of real time, so the clock
            // runs about five times faster than real threads while still giving them time to work.
            idle(25);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends View> T view(int id) {
        return page.get().findViewById(id);
    }

    protected RecyclerView.ViewHolder row(int position) {
        RecyclerView list = view(R.id.listRcc);
        // Null when that row is not laid out.
        return list.findViewHolderForAdapterPosition(position);
    }

    protected void waitList(int count) {
        RecyclerView list = view(R.id.listRcc);
        // row(0) must also exist, so the adapter count alone cannot pass before layout.
        waitFor("list of " + count, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && row(0) != null);
        assertEquals(View.GONE, view(R.id.errorLl).getVisibility());
    }

    protected boolean expanded() {
        View list = view(R.id.listParentRl);
        // The width check excludes an unlaid-out list, where a translation of 0 would equal minus
        // its zero width.
        return list.getWidth() > 0 && list.getTranslationX() == -list.getWidth();
    }

    protected boolean collapsed() {
        // Both the list and its toggle button must be back at 0.
        return view(R.id.listParentRl).getTranslationX() == 0 && view(R.id.expansionListIv).getTranslationX() == 0;
    }

    /** The audio id of the player's current sound, or 0. */
    protected static int current() {
        AlbumAudioBean bean = AudioPlayController.INSTANCE.getCurrentAlbumAudio();
        return bean == null ? 0 : bean.getAudioID();
    }

    protected static void waitPlaying(int audioId) {
        // The right sound that is paused, or another sound playing, does not satisfy the wait.
        waitFor("playing " + audioId, () -> current() == audioId && AudioPlayController.INSTANCE.isPlaying());
    }

    /** Answers the parent check's sum, right or wrong. */
    protected static void answer(boolean right) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Splitting on runs of non-digits turns "3 + 4 = ?" into ["3", "4"], giving 7, or 8 for a
        // wrong answer; this needs the message to start with the first number.
        String[] sum = shadowOf(dialog).getMessage().toString().split("[^0-9]+");
        int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]) + (right ? 0 : 1);
        ((EditText) shadowOf(dialog).getView()).setText(String.valueOf(answer));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** How many sound effects of the raw resource were played. */
    protected int effects(int rawId) {
        return (int) effects.stream().filter(shadow -> shadow.getSourceResId() == rawId).count();
    }

    protected boolean toasted(int stringId) {
        // Runs posted work first so a toast shown by it is the latest.
        idle();
        // Only the latest toast is compared; earlier toasts are not seen.
        return app.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** How many messages of the tag's log contain the text. */
    protected static long logged(String tag, String text) {
        // Counts entries, not occurrences, so a message containing the text twice counts once.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }
}
