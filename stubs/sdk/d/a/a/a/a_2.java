package d.a.a.a;

import android.content.res.Resources;
import android.view.Window;

/**
 * Stand-in for an obfuscated outside screen helper that no registry serves: h() gives the status
 * bar's height in pixels.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 f() {
        return instance;
    }

    public int h(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
