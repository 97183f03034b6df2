/*
 * Drives the audio-play page from home-page create against the stub server, one behaviour per
 * test. Each test opens an album with open(), then waits on the real player threads through
 * waitPlaying, waitList or waitFor before it asserts on views, preferences, logs or analytics.
 * Preferences written through SP before open() are inputs the page reads at start, such as the
 * last played id or the cache records. PageTestBase's after-hook resets the process-wide state, so
 * each test starts as a fresh process. Rows exist only once the list is laid out, so row() follows
 * waitList.
 */
package com.jalnoren.plugin.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnoren.plugin.audioplay.analysis.AudioPlayAnalytics;
import com.jalnoren.plugin.audioplay.bean.AlbumAudioBean;
import com.jalnoren.plugin.audioplay.logic.AudioPlayController;
import com.jalnoren.plugin.audioplay.logic.AudioPlayStatus;
import com.jalnoren.plugin.audioplay.util.AudioPlayListSpUtil;
import com.jalnoren.plugin.audioplay.util.AudioPlaySpUtil;
import com.ralbetec.android.audioplayer.manager.PlayerManager;
import com.ralbetec.android.audioplayer.notification.PlayerNotificationManager;
import com.ralbetec.android.audioplayer.pojo.PlayableSound;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The page's work, one test each, through the program's start against the stub server. */
public class AudioPlayPageTest extends PageTestBase {
    /**
     * Values put here before open() are read by the page as it starts; values read after show what
     * it saved.
     */
    private static final AudioPlaySpUtil SP = AudioPlaySpUtil.INSTANCE;

    /**
     * The id must name a TextView inside the row, or the lookup or the cast fails.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 30 sounds come in pages of 25; every item shows, and the list is saved. */
    @Test
    public void opensAlbumAndShowsItsListPageByPage() {
        open(3);
        // The count must equal 30 exactly, so after the first page of 25 arrives the wait goes on
        // until the second page is appended.
        waitList(30);
        View first = row(0).itemView;
        assertEquals("Night Story 01", text(first, R.id.titleTv));
        assertEquals("Part 1 of 30", text(first, R.id.describeTv));
        assertEquals("00:02", text(first, R.id.durationTv));
        // If nothing were saved, the "" default would make Gson return null and saved.length would
        // throw, so this read also checks that the list was written.
        AlbumAudioBean[] saved = new Gson().fromJson(AudioPlayListSpUtil.INSTANCE.getString(
                AudioPlayListSpUtil.AUDIO_LIST_DATA_JSON_KEY, ""), AlbumAudioBean[].class);
        assertEquals(30, saved.length);
        // Index 29 is the thirtieth item, which shows the second page was appended after the
        // first, in order.
        assertEquals("Night Story 30", saved[29].getAudioName());
    }

    /** The last played sound plays from the server's URL; the controls drive the player. */
    @Test
    public void playsLastPlayedSoundAndControlsWork() {
        // Without this, the page would start on the album's first sound, 101.
        SP.putInt(AudioPlaySpUtil.LAST_PLAY_AUDIO_ID_KEY, 102);
        open(1);
        waitPlaying(102);
        // the server's audio, played through the cache proxy
        String path = PlayerManager.INSTANCE.getCurrentPlayableSound().getSourcePath();
        // The path holds the URL-encoded server URL rather than the URL itself, which shows the
        // sound goes through the local cache proxy.
        assertTrue(path, path.contains(URLEncoder.encode(server.baseUrl() + "audio/102.wav", StandardCharsets.UTF_8)));
        assertEquals("00:03", ((TextView) view(R.id.totalPlayScheduleTv)).getText().toString());

        view(R.id.playAudioIv).performClick();
        // Pausing is checked right after the click with no wait, while resuming below is waited
        // for because it goes through the player.
        assertFalse(AudioPlayController.INSTANCE.isPlaying());
        idle(600);
        view(R.id.playAudioIv).performClick();
        waitPlaying(102);

        SeekBar seekBar = view(R.id.seekbar);
        assertTrue("the bar shows its track and thumb", seekBar.getProgressDrawable() != null && seekBar.getThumb() != null);
        // Calling start-tracking, setProgress, then stop-tracking on the shadow's listener stands
        // in for a user drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        // Only a lower bound is checked, since the stream keeps advancing after the seek.
        assertTrue(PlayerManager.INSTANCE.getCurrentStreamPosition() >= 1000);
        waitFor("progress shown", () -> "00:02".equals(((TextView) view(R.id.currentPlayScheduleTv)).getText().toString()));

        // Album 1 has three sounds, 101 to 103, so previous from index 0 wraps to 103 and next
        // from index 2 wraps back to 101.
        row(0).itemView.performClick();
        waitPlaying(101);
        view(R.id.lastAudioIv).performClick();
        waitPlaying(103);
        view(R.id.nextAudioIv).performClick();
        waitPlaying(101);
        // No click comes before this wait, so it passes only when 101 ends and the page moves on
        // to 102 by itself.
        waitPlaying(102); // 101 finished
    }

    /** The playlist drawer, its first-entry demo and gesture guide, idle collapse. */
    @Test
    public void playlistDrawerExpandsAndCollapses() {
        open(1);
        // The first entry expands the drawer and then collapses it with no user action.
        waitFor("first-entry expand", this::expanded);
        waitFor("first-entry collapse", this::collapsed);
        assertEquals(View.VISIBLE, view(R.id.guideGestureIv).getVisibility());
        // The default passed is true, so reading false proves the page wrote the flag.
        assertFalse(SP.getBoolean(AudioPlaySpUtil.FIRST_ENTER_CHANT_PAGE_KEY, true));
        idle(5000);
        assertEquals(View.GONE, view(R.id.guideGestureIv).getVisibility());
        assertFalse(SP.getBoolean(AudioPlaySpUtil.SHOW_LIST_GESTURE_GUIDE_KEY, true));

        view(R.id.expansionListIv).performClick();
        waitFor("expand", this::expanded);
        idle(4000);
        // Still expanded after 4 s of clock time, so the idle collapse comes later than that.
        assertTrue(expanded());
        waitFor("collapse after five idle counts", this::collapsed);

        view(R.id.expansionListIv).performClick();
        waitFor("expand", this::expanded);
        view(R.id.shrinkListClickAreaView).performClick();
        waitFor("collapse", this::collapsed);
    }

    /** On mobile data with flow verification, the parent check comes first; success plays. */
    @Test
    public void mobileDataAsksParentCheckBeforePlaying() {
        // With FLOW_VERIFY set to "true" by the base class, mobile data makes the page ask the
        // parent check before any play.
        net(MOBILE);
        open(1);
        waitFor("parent check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(AudioPlayController.INSTANCE.isPlaying());
        answer(true);
        waitPlaying(101);
    }

    /** A played sound is recorded with its play time; home-page create drops entries 15 days old or more. */
    @Test
    public void recordsPlaysAndRemovesOldCacheAtHomePageCreate() throws Exception {
        File root = new File(app.getCacheDir(), "audio");
        File old = new File(root, "1_Old_en.mp3");
        File oldPart = new File(root, "2_Part_en.mp3.download");
        File recent = new File(root, "3_New_en.mp3");
        // Names follow id_name_lang.mp3; the .download file is a partial file for record 2.
        assertTrue(root.mkdirs() && old.createNewFile() && oldPart.createNewFile() && recent.createNewFile());
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        SP.putString(AudioPlaySpUtil.AUDIO_CACHE_FILE_ROOT_KEY, root.getPath());
        // The records are 15, 20 and 14 days old, so only record 3 falls under the cutoff; 15 days
        // is on the removal side.
        SP.putString(AudioPlaySpUtil.AUDIO_CACHE_JSON_KEY, "[{audioID:'1',audioName:'Old',lang:'en',playTime:" + (now - 15 * day)
                + "},{audioID:'2',audioName:'Part',lang:'en',playTime:" + (now - 20 * day)
                + "},{audioID:'3',audioName:'New',lang:'en',playTime:" + (now - 14 * day) + "}]");
        open(1);
        // The partial .download file goes with its record, not only the finished mp3.
        waitFor("old files removed", () -> !old.exists() && !oldPart.exists());
        assertTrue(recent.exists());
        waitPlaying(101);
        waitFor("play recorded", () -> SP.getString(AudioPlaySpUtil.AUDIO_CACHE_JSON_KEY, "").contains("Morning Bell"));
        String records = SP.getString(AudioPlaySpUtil.AUDIO_CACHE_JSON_KEY, "");
        // Expired records leave the stored JSON as well as the disk.
        assertFalse(records.contains("Old") || records.contains("Part"));
        // The regex takes the first playTime after the quoted id "101"; with no match, replaceAll
        // returns the whole string and parseLong fails the test.
        long playTime = Long.parseLong(records.replaceAll(".*\"101\".*?\"playTime\":(\\d+).*", "$1"));
        // now was taken before open(), so a play recorded by this run has a time at or after it.
        assertTrue(playTime >= now);
    }

    /** Network state and timing at open; played-sound count and use-duration bucket at close. */
    @Test
    public void reportsAnalyticsAtOpenAndClose() {
        open(1);
        waitPlaying(101);
        assertEquals(1, logged(ANALYTICS, "C09C9A2B7_B8B6_0F55_C81F_8E796F007FD4 WIFI"));
        assertEquals(1, logged(ANALYTICS, "startEvent IBD3D5C0C_CF34_535F_EDF1_72BE3F370AD5"));
        // the same sound again, as a copy come through a parcel, is still one sound
        Parcel parcel = Parcel.obtain();
        PlayerManager.INSTANCE.getCurrentPlayableSound().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioPlayAnalytics.INSTANCE.recordPlayedSound(PlayableSound.CREATOR.createFromParcel(parcel));
        // Destroying the page sends the close reports; the count of 1 shows the copy was not
        // counted as a second sound.
        page.pause().stop().destroy();
        assertEquals(1, logged(ANALYTICS, "DB087F34B_E76B_9CD1_1300_160698B655E7 1"));
        assertEquals(1, logged(ANALYTICS, "V7B8BD595_BC7E_797E_E051_57D99C8F3605 1分钟以内"));
    }

    /** Notification off at app create; foreground marks suppression; back exits with the game callback. */
    @Test
    public void backExitsWithCallbackAndForegroundSuppresses() {
        // Checked before open(), so the setting comes from App create alone.
        assertFalse(PlayerNotificationManager.Configs.INSTANCE.getShowNotification());
        open(1);
        waitList(3);
        page.pause().stop();
        // Between start and resume the page is suppressed; resume clears it.
        page.start();
        assertTrue(AudioPlayStatus.Companion.isSuppressed());
        page.resume();
        assertFalse(AudioPlayStatus.Companion.isSuppressed());

        view(R.id.backIv).performClick();
        assertTrue(page.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        // Delivers the page's result to home as the platform would, with the intent home used to
        // start the page.
        shadowOf(home.get()).receiveResult(pageIntent, Activity.RESULT_OK, null);
        // Lets home's result handling run before the log is counted.
        idle();
        assertEquals(1, logged("GameCallback", "WELCOME_AUDIO_PLAY_EXIT_CALLBACK RESULT=1"));
    }
}
