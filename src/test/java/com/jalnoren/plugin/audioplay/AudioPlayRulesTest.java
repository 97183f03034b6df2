package com.jalnoren.plugin.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.jalnoren.app.AppSettings;
import com.jalnoren.app.MainActivity;
import com.jalnoren.plugin.audioplay.logic.AudioPlayController;
import com.jalnoren.plugin.audioplay.util.AudioPlayListSpUtil;
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil;
import com.jalnoren.plugin.audioplay.view.AudioPlayOperationView;
import com.jalnoren.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The rules, branches and error paths that the page's work rests on. */
public class AudioPlayRulesTest extends PageTestBase {
    private static boolean playing() {
        return AudioPlayController.INSTANCE.isPlaying();
    }

    /** Offline the saved list shows (an empty subtitle hidden); nothing plays, toast and sound. */
    @Test
    public void offlineShowsSavedListAndPlaysNothing() {
        AudioPlayListSpUtil.INSTANCE.putString(AudioPlayListSpUtil.AUDIO_LIST_DATA_JSON_KEY,
                "[{audioID:101,audioName:'Morning Bell',subTitle:'A bright start',duration:2},"
                        + "{audioID:102,audioName:'Soft Rain',subTitle:'',duration:3}]");
        net(NONE);
        open(1);
        waitList(2);
        assertEquals(View.VISIBLE, row(0).itemView.findViewById(R.id.describeTv).getVisibility());
        assertEquals(View.GONE, row(1).itemView.findViewById(R.id.describeTv).getVisibility());
        waitFor("toast and sound", () -> toasted(R.string.setting_net) && effects(R.raw.no_net_zh) == 1);
        assertFalse(playing());
    }

    /** Album id 0 shows the error view without a request; a failed load adds toast and sound; refresh loads. */
    @Test
    public void errorViewAndRefresh() throws Exception {
        open(0);
        view(R.id.refreshLl).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.errorLl).getVisibility());
        assertEquals(0, logged(ANALYTICS, "DDE9BB077_6607_0891_714B_8E6410DAA47E"));
        page.pause().stop().destroy();

        server.stop();
        open(1);
        waitFor("toast and sound", () -> toasted(R.string.setting_net) && effects(R.raw.no_net_zh) == 1);
        assertEquals(View.VISIBLE, view(R.id.errorLl).getVisibility());
        server = StubServer.start();
        AppSettings.set(AppSettings.DOMAIN_URL, server.baseUrl());
        view(R.id.refreshLl).performClick();
        waitList(3);
    }

    /** A last played id not in the album plays the first sound; one sound disables previous and next. */
    @Test
    public void singleSoundAlbum() {
        AudioPlaySpUtil.INSTANCE.putInt(AudioPlaySpUtil.LAST_PLAY_AUDIO_ID_KEY, 101);
        open(2);
        waitPlaying(201);
        assertFalse(view(R.id.lastAudioIv).isEnabled());
        assertFalse(view(R.id.nextAudioIv).isEnabled());
    }

    /** A failed play-URL request pauses the page with the toast and sound. */
    @Test
    public void failedPlayUrlPausesWithToastAndSound() throws Exception {
        open(1);
        waitPlaying(101);
        server.stop();
        view(R.id.nextAudioIv).performClick();
        waitFor("toast and sound", () -> toasted(R.string.setting_net) && effects(R.raw.no_net_zh) == 1);
        assertFalse(playing());
    }

    /** The first expand, held back while the page is away, runs once it returns and not at a later return. */
    @Test
    public void expandHeldWhileAwayRunsOnce() {
        open(1);
        page.pause();
        AudioPlayOperationView playView = view(R.id.playView);
        waitFor("first sound selected", () -> playView.getAlbumAudioBean() != null);
        idle(1000);
        assertTrue(collapsed());
        page.resume();
        waitFor("expand", this::expanded);
        waitFor("first-entry collapse", this::collapsed);
        page.pause();
        page.resume();
        idle(1000);
        assertTrue(collapsed());
    }

    /** A wrong answer plays nothing, with the failure sound; three lock the check, then the toast. */
    @Test
    public void parentCheckFailuresPlayNothingAndLock() {
        net(MOBILE);
        open(1);
        waitFor("parent check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        for (int i = 1; i <= 3; i++) {
            Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            answer(false);
            assertFalse(playing());
            assertEquals(i, effects(R.raw.no_net_zh));
            idle(600);
            view(R.id.playAudioIv).performClick();
            if (i < 3) {
                assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            }
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(toasted(R.string.setting_net));
        assertFalse(playing());
    }

    /** With no play recorded, the whole cache directory goes at home-page create. */
    @Test
    public void cacheWithoutRecordsIsRemovedWhole() throws Exception {
        File root = new File(app.getCacheDir(), "audio");
        assertTrue(root.mkdirs() && new File(root, "1_Old_en.mp3").createNewFile());
        AudioPlaySpUtil.INSTANCE.putString(AudioPlaySpUtil.AUDIO_CACHE_FILE_ROOT_KEY, root.getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("cache removed", () -> !root.exists());
    }

    /** Count and duration left unreported when the process ends are sent at the next home-page create, once. */
    @Test
    public void unreportedAnalyticsSentAtNextHomePageCreate() {
        open(1);
        waitPlaying(101);
        page.pause().stop();
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(1, logged(ANALYTICS, "DB087F34B_E76B_9CD1_1300_160698B655E7 1"));
            assertEquals(1, logged(ANALYTICS, "V7B8BD595_BC7E_797E_E051_57D99C8F3605 1分钟以内"));
        }
    }

    /** The back key also gives RESULT_OK; any other result sends no exit callback. */
    @Test
    public void backKeyAndOtherResults() {
        open(1);
        waitList(3);
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        shadowOf(home.get()).receiveResult(pageIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, logged("GameCallback", "WELCOME_AUDIO_PLAY_EXIT_CALLBACK"));
    }
}
