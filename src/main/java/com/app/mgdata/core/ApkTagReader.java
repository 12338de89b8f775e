/*
 * Reads channel tags encoded in the file names inside the installed APK. Each method opens the APK
 * at sourceDir as a zip, scans for the first matching entry and splits its name on '_'. The three
 * methods differ only in which field they return and how many fields they require. Any
 * IOException, or no matching entry, gives an empty string, which ChannelInfo treats as a cue to
 * fall back to manifest meta-data.
 */
package com.app.mgdata.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the first APK entry under META-INF/ with the given prefix and returns
 * one of the '_'-separated fields of its name.
 */
public final class ApkTagReader {
    /**
     * Example: META-INF/mgchannel_123_p5_main splits into META-INF/mgchannel, 123, p5, main, so
     * this returns 123; META-INF/mgchannel_123 has only two fields and gives empty.
     */
    static String getTagField1(Context context, String name) {
        String fallback = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;
        String prefix = "META-INF/" + name;
        String entryName = "";
        ZipFile zipFile = null;
        try {
            // The APK is reopened and scanned on every call, and init's four channel lookups open
            // it four times.
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String candidate = entries.nextElement().getName();
                if (candidate.startsWith(prefix)) {
                    entryName = candidate;
                    // Only the first match in the zip's entry order counts; later entries with the
                    // same prefix are ignored.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting ensures a read failure always ends in the fallback.
            entryName = "";
        } finally {
            // zipFile stays null if the constructor threw, so close runs only on a file that was
            // opened.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no match, entryName is empty and split yields one element, so the fallback is
        // returned.
        String[] split = entryName.split("_");
        return (split == null || split.length < 3) ? fallback : split[1];
    }

    static String getTagField2(Context context, String name) {
        String fallback = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;
        String prefix = "META-INF/" + name;
        String entryName = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String candidate = entries.nextElement().getName();
                if (candidate.startsWith(prefix)) {
                    entryName = candidate;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            entryName = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = entryName.split("_");
        // Needs the same three fields as getTagField1 and returns the third of them.
        return (split == null || split.length < 3) ? fallback : split[2];
    }

    static String getTagField3(Context context, String name) {
        String fallback = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;
        String prefix = "META-INF/" + name;
        String entryName = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String candidate = entries.nextElement().getName();
                if (candidate.startsWith(prefix)) {
                    entryName = candidate;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            entryName = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = entryName.split("_");
        // Needs a fourth field, so an entry with exactly three fields gives empty here while the
        // first two tag fields are still found.
        return (split == null || split.length < 4) ? fallback : split[3];
    }
}
