/*
 * Builds paths under the DIDPATH directory on external storage by joining a directory, the
 * platform separator and a file name; CRASH sits as a subdirectory of DIDPATH.
 */
package com.app.mgdata.device.file;

import java.io.File;

/**
 * 统一管理路径相关功能
 */
public final class PathUtils {
    public static PathUtils instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards;
     * constructing it also builds a SerialExecutor.
     */
    public static PathUtils getInstance() {
        if (instance == null) {
            instance = new PathUtils();
        }
        return instance;
    }

    public PathUtils() {
        new SerialExecutor();
    }

    public static File getFile(String fileName, String dir) {
        return new File(joinPath(fileName, dir));
    }

    public static String getDidDir() {
        return FileUtils.getSdcardPath() + File.separator + "DIDPATH";
    }

    public static String getCrashDir() {
        return FileUtils.getSdcardPath() + File.separator + "DIDPATH" + File.separator + "CRASH";
    }

    public static String joinPath(String fileName, String dir) {
        return dir + File.separator + fileName;
    }
}
