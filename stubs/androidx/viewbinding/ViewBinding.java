/*
 * Stand-in for AndroidX ViewBinding (androidx.viewbinding), which no registry here serves: a
 * generated binding class hands out its layout's root view.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
