/*
 * Checks whether the app holds a permission, in two ways. checkHasPermission finds androidx
 * ContextCompat by reflection and calls its checkSelfPermission. When the answer is not granted,
 * it logs the manifest line to add and returns false. It answers true whenever the class or the
 * call is unavailable, so callers go on as if the permission were held. isPermissionGranted calls
 * Context.checkSelfPermission directly and treats every permission as granted before API 23.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class PermissionUtil {

    public static boolean checkHasPermission(Context context, String permission) {
        // 需保证androidx运行时权限
        Class<?> clazz = null;
        try {
            clazz = Class.forName("androidx.core.content.ContextCompat");
        } catch (Exception e) {
        }
        if (clazz == null) {
            try {
                clazz = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {
            }
        }
        // Without androidx on the classpath no check is possible, so the permission is assumed to
        // be held.
        if (clazz == null) {
            return true;
        }

        try {
            Method method = clazz.getMethod("checkSelfPermission", Context.class, String.class);
            // The static method is invoked with a null receiver, and its boxed Integer result is
            // unboxed for the comparison below.
            int result = (int) method.invoke(null, context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                StringBuilder builder = new StringBuilder();
                builder.append("You can fix this by adding the following to your AndroidManifest.xml file:\n");
                builder.append("<uses-permission android:name=\"");
                builder.append(permission);
                builder.append("\" />");
                Log.e("Aiolos.PermissionUtil", builder.toString());
                return false;
            }
        } catch (Exception e) {
            // A reflection failure is logged and then falls through to true, the same outcome as a
            // missing class.
            AiolosLogger.logError("Aiolos.PermissionUtil", "checkHasPermission error");
        }
        return true;
    }


    public static boolean isPermissionGranted(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so no check runs; on newer
        // releases the context must be non-null.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
