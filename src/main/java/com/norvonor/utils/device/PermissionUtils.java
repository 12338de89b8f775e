/*
 * Tells whether every listed permission is granted to this app. The loop stops at the first
 * denial, and an empty list gives true.
 */
package com.norvonor.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class PermissionUtils {
    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
