/*
 * Shows a parent check as a dialog asking for the sum of two random numbers, and answers the
 * VerifyListener with success or failure. Wrong answers are counted in static state shared by all
 * checks. The third in a row resets the count and locks every check for five minutes, and while
 * locked showVerify fails at once. A right answer resets the count.
 */
package com.jalnoren.plugins.pao;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.InputType;
import android.widget.EditText;

import com.jalnoren.app.App;
import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.SoundUtil;

import java.util.Random;

/**
 * The parent check: a sum to answer. Three wrong answers in a row lock it for five minutes.
 */
public final class VerifyPao {
    private static final String TAG = "VerifyPao";
    private static final int MAX_FAILURES = 3;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static final long LOCK_MILLIS = 5 * 60 * 1000;

    private static final Random RANDOM = new Random();
    private static int failures;
    /**
     * -1 means never locked; otherwise it holds an elapsedRealtime deadline, so changing the wall
     * clock does not shorten the lock.
     */
    private static long lockedUntil = -1;

    private VerifyPao() {
    }

    public static boolean isLock() {
        return lockedUntil >= 0 && SystemClock.elapsedRealtime() < lockedUntil;
    }

    public static void showVerify(int type, int sourceId, String sourceName, VerifyListener listener) {
        showVerify(type, sourceId, sourceName, 0, 0, listener);
    }

    /**
     * Asks the sum on the current page; voiceResId, when not 0, is played when the check fails. A
     * dismissed check fails without counting towards the lock.
     */
    public static void showVerify(int type, int sourceId, String sourceName, int extra, int voiceResId,
                                  VerifyListener listener) {
        BBLogUtil.d(TAG, "showVerify " + type + " " + sourceId + " " + sourceName + " " + extra);
        Activity activity = App.get().getCurAct();
        // With no page, or during a lock, no dialog is shown; the listener fails at once and is
        // told whether the check is locked.
        if (activity == null || isLock()) {
            fail(listener, voiceResId);
            return;
        }
        // Each operand is 10 to 49, so the answer lies between 20 and 98.
        int a = 10 + RANDOM.nextInt(40);
        int b = 10 + RANDOM.nextInt(40);
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An array, so the button lambda can mark the answer for the dismiss listener, which also
        // runs after OK.
        boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle("Parent check")
                .setMessage(a + " + " + b + " = ?")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    answered[0] = true;
                    // The typed text is trimmed before comparing, so " 64 " passes for 23 + 41.
                    if (String.valueOf(a + b).equals(input.getText().toString().trim())) {
                        failures = 0;
                        listener.verifySuccessful();
                    } else {
                        // Example: with failures at 2, this wrong answer makes it 3, which resets
                        // it to 0 and sets the lock, so fail below reports isLock as true.
                        if (++failures >= MAX_FAILURES) {
                            failures = 0;
                            lockedUntil = SystemClock.elapsedRealtime() + LOCK_MILLIS;
                        }
                        fail(listener, voiceResId);
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) {
                        fail(listener, voiceResId);
                    }
                })
                .show();
    }

    private static void fail(VerifyListener listener, int voiceResId) {
        if (voiceResId != 0) {
            SoundUtil.get().playEffect(voiceResId);
        }
        listener.verifyFailure(isLock());
    }
}
