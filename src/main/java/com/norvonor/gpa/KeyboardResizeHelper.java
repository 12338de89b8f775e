package com.norvonor.gpa;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * In a full-screen window the soft keyboard does not resize the content; this keeps the content's
 * height to the visible part of the window.
 */
public class KeyboardResizeHelper {
    public static void attach(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        final Rect visible = new Rect();
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            child.getWindowVisibleDisplayFrame(visible);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (visible.bottom > 0 && params.height != visible.bottom) {
                params.height = visible.bottom;
                child.requestLayout();
            }
        });
    }
}
