/*
 * The constructor reuses the fragment tagged TAG or adds one and flushes the transaction so it is
 * attached before any request. startForResult stores the callback under its request code in that
 * fragment and starts the activity from it. The fragment's onActivityResult takes the callback out
 * and calls it once.
 */
package com.jalnoren.utils.avoidonresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result through a headless fragment and hands the result to a callback,
 * so the caller's activity need not override onActivityResult.
 */
public class AvoidOnResult {
    private static final String TAG = "AvoidOnResult";

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final ResultFragment fragment;

    public AvoidOnResult(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // Reusing the tagged fragment means every AvoidOnResult on one activity shares a single
        // callback table.
        ResultFragment found = (ResultFragment) manager.findFragmentByTag(TAG);
        if (found == null) {
            found = new ResultFragment();
            manager.beginTransaction().add(found, TAG).commitAllowingStateLoss();
            // executePendingTransactions attaches the fragment now; an unattached fragment throws
            // from startActivityForResult.
            manager.executePendingTransactions();
        }
        fragment = found;
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        // A repeated request code replaces the earlier callback, so only the latest one is called.
        fragment.callbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        /**
         * Held only in this fragment instance, so a recreated fragment starts with no callbacks.
         */
        private final SparseArray<Callback> callbacks = new SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = callbacks.get(requestCode);
            // Removing before calling makes each callback fire at most once; a result whose code
            // has no callback is dropped.
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
