/*
 * Process-wide uncaught-exception handler kept as a single instance, installed by
 * MgDataSdk.initSdk, which also fills defaultHandler and context. On a crash it renders the stack
 * trace as text, Base64-encodes it and writes it through CrashLogWriter. It then hands the
 * exception to the previous handler so normal crash handling still runs.
 */
package com.app.mgdata.core;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    private HashMap<String, String> infos = new HashMap<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Any failure while writing the log is swallowed so the chained handler below is still
     * reached.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.close();
            String result = stringWriter.toString();
            // Base64 output has no line breaks, so the multi-line trace is stored as a single
            // line.
            CrashLogWriter.writeCrashLog(Base64Encoder.encodeString(result));
        } catch (Exception unused) {
        }
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, ex);
        }
    }
}
