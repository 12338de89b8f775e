/*
 * Writes text to crash.log in the SDK's crash directory, first creating the directory or replacing
 * a plain file that sits at its path. CrashUploadThread also calls it with a single space once a
 * log has been reported.
 */
package com.app.mgdata.core;

import com.app.mgdata.device.file.FileUtils;
import com.app.mgdata.device.file.PathUtils;

import java.io.File;

public final class CrashLogWriter {
    public static void writeCrashLog(String content) {
        PathUtils.getInstance();
        File file = new File(PathUtils.getCrashDir());
        if (!file.exists()) {
            file.mkdir();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
        FileUtils.writeFile(content, PathUtils.getFile("crash.log", PathUtils.getCrashDir()));
    }
}
