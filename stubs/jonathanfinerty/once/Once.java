/*
 * Stand-in for the Once library (not served by a registry): remembers when each tag was last
 * marked done, in SharedPreferences, and tells whether that was within a given time.
 */
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public final class Once {

    private static SharedPreferences preferences;

    private Once() {
    }

    public static void initialise(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("once", Context.MODE_PRIVATE);
    }

    /** True when tag was marked done within the last ms milliseconds. */
    public static boolean beenDone(long ms, String tag) {
        long last = preferences.getLong(tag, -1L);
        return last >= 0 && System.currentTimeMillis() - last < ms;
    }

    public static void markDone(String tag) {
        preferences.edit().putLong(tag, System.currentTimeMillis()).apply();
    }
}
