/*
 * Reads this app's label, package name, version and signing-certificate digest from the package
 * manager, using the context it was built with. Each getter queries again, and nothing is cached.
 */
package com.norvonor.utils.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AppInfoUtils {
    private final Context context;

    public AppInfoUtils(Context context) {
        this.context = context;
    }

    private PackageInfo packageInfo(int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is the app's own, so a lookup failure becomes an unchecked
            // error instead of a return value.
            throw new IllegalStateException(e);
        }
    }

    public String getAppName() {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getVersionName() {
        return packageInfo(0).versionName;
    }

    public int getVersionCode() {
        // The long version code is cast to int, which keeps only its low 32 bits.
        return (int) packageInfo(0).getLongVersionCode();
    }

    /**
     * MD5 of the first signing certificate as lowercase hex; "" when there is none.
     */
    public String getSignature() {
        // GET_SIGNATURES is what makes the package manager fill signatures; only the first
        // certificate is hashed.
        Signature[] signatures = packageInfo(PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // b & 255 turns the signed byte into 0..255, so -1 prints as "ff". The 16 digest
                // bytes give 32 hex characters.
                hex.append(String.format("%02x", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
