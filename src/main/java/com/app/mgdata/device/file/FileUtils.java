/*
 * Reads and writes small text files on external storage. IOExceptions are swallowed, so callers
 * get an empty string or a skipped write instead of an error.
 */
package com.app.mgdata.device.file;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils {
    public static String getSdcardPath() {
        // Uses the external storage directory when Environment.MEDIA_MOUNTED ends with the current
        // state string, otherwise falls back to the literal /sdcard/ path.
        return Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/sdcard/";
    }

    private static String readFile(File file) {
        StringBuilder s = new StringBuilder();
        if (file.exists()) {
            try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr)) {
                while (true) {
                    String str = br.readLine();
                    if (str == null) {
                        break;
                    }
                    // Every line, including the last, gets a newline; readTextFile trims these
                    // away.
                    s.append(str + "\n");
                }
            } catch (IOException e) {
            }
        }
        return s.toString();
    }

    public static String readTextFile(String file) {
        File f = new File(file);
        // Missing paths and directories both read as "".
        if (!f.exists() || !f.isFile()) {
            return "";
        }
        return readFile(f).trim();
    }

    public static void writeFile(String result, File file) {
        // Null or empty text writes nothing and leaves any existing file untouched; otherwise the
        // old file is deleted and rewritten in full.
        if (result != null && !result.isEmpty()) {
            try {
                if (file.exists()) {
                    file.delete();
                }
                try (FileWriter fw = new FileWriter(file)) {
                    fw.write(result);
                }
            } catch (IOException e) {
            }
        }
    }
}
