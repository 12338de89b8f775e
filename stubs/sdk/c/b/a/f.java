package c.b.a;

import android.util.Log;

/**
 * Stand-in for an obfuscated outside logging helper that no registry serves: b() writes a debug
 * log line.
 */
public class f {
    public static void b(String message) {
        Log.d("dfapp", message);
    }
}
