/*
 * Background thread started by init that reports a crash log kept from an earlier run. It reads
 * crash.log and, if it holds text, sends it as an apperror event and then overwrites the file with
 * a single space.
 */
package com.app.mgdata.core;

import android.text.TextUtils;

import com.app.mgdata.api.MgDataSdk;
import com.app.mgdata.device.file.FileUtils;
import com.app.mgdata.device.file.PathUtils;

public final class CrashUploadThread extends Thread {
    @Override
    public final void run() {
        super.run();
        PathUtils.getInstance();
        String str = FileUtils.readTextFile(PathUtils.joinPath("crash.log", PathUtils.getCrashDir()));
        // A null read is treated as empty text, so nothing is sent.
        if (str == null) {
            str = "";
        }
        if (!TextUtils.isEmpty(str)) {
            MgDataSdk.reportError(str);
            CrashLogWriter.writeCrashLog(" ");
        }
    }
}
