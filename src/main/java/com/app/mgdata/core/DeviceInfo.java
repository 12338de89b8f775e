/*
 * Gathers app, locale, display, network and device identifiers from the shared AppConfig.context.
 * Most getters return an empty string when that context is null or the system call throws. getDid
 * is the one method with side effects: it looks for a device id in SharedPrefs, then in mgdid.txt
 * under the DIDPATH directory, then in the IMEI, and finally generates one. It then writes the
 * chosen id back to both the file and SharedPrefs. getMacAddress picks one of three MAC lookups by
 * Android API level.
 */
package com.app.mgdata.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.app.mgdata.config.AppConfig;
import com.app.mgdata.device.file.FileUtils;
import com.app.mgdata.device.file.PathUtils;
import com.app.mgdata.storage.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {
    /**
     * Reads the versionName of this app's own package; any lookup failure gives "" instead of an
     * exception.
     */
    public static String getVersionName() {
        if (AppConfig.context != null) {
            try {
                return AppConfig.context.getPackageManager().getPackageInfo(AppConfig.context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Asks WifiManager for the connection's MAC and upper-cases it with the English locale. It
     * returns the fixed placeholder when context or WifiManager is null, but returns null when
     * getConnectionInfo throws or gives null.
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = null;
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wi = null;
        try {
            wi = wm.getConnectionInfo();
        } catch (Exception e) {
        }
        if (wi != null) {
            macAddress = wi.getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                macAddress = macAddress.toUpperCase(Locale.ENGLISH);
            }
        }
        return macAddress;
    }

    public static String getDid() {
        String mgdDid = SharedPrefs.getString("data_did");
        // The order of checks matters: a value already in prefs wins, and the file, the IMEI and
        // the generator are each tried only while the earlier source was empty.
        if (TextUtils.isEmpty(mgdDid)) {
            PathUtils.getInstance();
            mgdDid = FileUtils.readTextFile(PathUtils.joinPath("mgdid.txt", PathUtils.getDidDir()));
            // A missing file already reads back as "", and null is mapped to "" as well, so the
            // later isEmpty checks see one empty form.
            if (mgdDid == null) {
                mgdDid = "";
            }
        }
        if (TextUtils.isEmpty(mgdDid)) {
            mgdDid = getImei();
        }
        if (TextUtils.isEmpty(mgdDid)) {
            mgdDid = generateRandomDid();
        }
        // Makes DIDPATH on the storage root and replaces a plain file of that name with a
        // directory; mkdir creates only the last path level, so the storage root must already
        // exist.
        File parent = new File(FileUtils.getSdcardPath() + File.separator + "DIDPATH");
        PathUtils.getInstance();
        if (!parent.exists()) {
            parent.mkdir();
        } else if (!parent.isDirectory()) {
            parent.delete();
            parent.mkdir();
        }
        // getDidDir resolves to the same path as parent above, so this block normally finds the
        // directory already in place.
        File did_path = new File(PathUtils.getDidDir());
        if (!did_path.exists()) {
            did_path.mkdir();
        } else if (!did_path.isDirectory()) {
            did_path.delete();
            did_path.mkdir();
        }
        File jsonFile = PathUtils.getFile("mgdid.txt", PathUtils.getDidDir());
        // The file and prefs are rewritten on every call, even when the id came from one of them,
        // so an id found only in the file is copied into prefs and the reverse.
        FileUtils.writeFile(mgdDid, jsonFile);
        SharedPrefs.putString("data_did", mgdDid);
        return mgdDid;
    }

    public static String getResolution() {
        if (AppConfig.context != null) {
            DisplayMetrics dm = AppConfig.context.getResources().getDisplayMetrics();
            // Height comes before width, so a portrait screen 1080 pixels wide and 2340 high
            // reports "2340*1080".
            return String.format(Locale.CHINA, "%d*%d", dm.heightPixels, dm.widthPixels);
        }
        return "";
    }

    /**
     * Returns getDeviceId from TelephonyManager. An exception, such as a SecurityException when
     * phone-state permission is missing, leaves the result as "", but getDeviceId itself may still
     * return null.
     */
    public static String getImei() {
        TelephonyManager tm;
        String imei = "";
        if (AppConfig.context != null) {
            try {
                tm = (TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return "";
                }
                imei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    public static String getAndroidId() {
        if (AppConfig.context != null) {
            try {
                return Settings.Secure.getString(AppConfig.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getMacAddress() {
        Context context = AppConfig.context;
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return getWifiMacAddress(context);
            }
            // M alone reads the wlan0 address file; below M the WifiManager lookup is used, and
            // from N the network interfaces are walked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return parseWlan0MacFromFile();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return parseWlan0MacFromInterface();
            }
            return "02:00:00:00:00:00";
        } else {
            return "";
        }
    }

    public static String getNetworkType() {
        if (AppConfig.context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // A connected or connecting TYPE_WIFI network reports "wifi" before the telephony
                // network type is checked.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    return "wifi";
                }
            }
            TelephonyManager mgr = (TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Maps telephony network-type codes to "2G", "3G" or "4G"; any code not listed,
            // including unknown, yields the string "NULL".
            switch (mgr.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "NULL";
            }
        }
        return "";
    }

    public static String getImsi() {
        if (AppConfig.context != null) {
            try {
                String imsi = ((TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                // A null subscriber id is treated like a failure and gives "".
                if (imsi != null) {
                    return imsi;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The UUID is name-based from the Android ID unless it equals the one excluded constant;
     * failing that it comes from the IMEI, and otherwise it is random. A null Android ID makes
     * getBytes throw, which also falls back to a random UUID. The UUID, IMEI, Android ID and
     * current millis are joined and hashed, so the result changes with the time of the call.
     */
    private static String generateRandomDid() {
        UUID deviceUuid;
        String imei = getImei();
        String androidId = getAndroidId();
        try {
            if (!"9774d56d682e549c".equals(androidId)) {
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else if (imei != null) {
                deviceUuid = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
            } else {
                deviceUuid = UUID.randomUUID();
            }
        } catch (Exception e) {
            deviceUuid = UUID.randomUUID();
        }
        return HashUtils.hash(deviceUuid.toString() + imei + androidId + System.currentTimeMillis());
    }

    public static String getLanguage() {
        if (AppConfig.context == null) {
            return "";
        }
        // From N the first entry of the locale list is used; earlier versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppConfig.context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        return AppConfig.context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry() {
        if (AppConfig.context == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppConfig.context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return AppConfig.context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getPackageName() {
        if (AppConfig.context != null) {
            try {
                return AppConfig.context.getPackageManager().getPackageInfo(AppConfig.context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getAppName() {
        if (AppConfig.context != null) {
            try {
                // An app whose label is a literal string rather than a resource has labelRes 0, so
                // getString throws and "" is returned.
                return AppConfig.context.getResources().getString(AppConfig.context.getPackageManager().getPackageInfo(AppConfig.context.getPackageName(), 0).applicationInfo.labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String parseWlan0MacFromFile() {
        String macStr = "02:00:00:00:00:00";
        // Returns the first line of the wlan0 address file. The placeholder survives only when
        // opening or reading fails, and an empty file makes readLine return null.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            macStr = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macStr;
    }

    /**
     * Finds the interface named wlan0, ignoring case, and returns its address. A null hardware
     * address gives "", while no wlan0 or an exception gives the placeholder.
     */
    private static String parseWlan0MacFromInterface() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macs = ni.getHardwareAddress();
                    if (macs == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : macs) {
                        // Each byte becomes two upper-case hex digits plus a colon, and the
                        // trailing colon is then dropped; bytes 00 1A 2B 3C 4D 5E give
                        // "00:1A:2B:3C:4D:5E".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
