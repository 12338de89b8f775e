package com.norvonor.utils;

import android.graphics.Color;

public class ColorUtils {
    /**
     * "rgba(r,g,b,a)" with r, g, b in 0..255 and a in 0..1 to a colour int.
     */
    public static int parseRgba(String rgba) {
        String[] parts = rgba.substring(rgba.indexOf('(') + 1, rgba.lastIndexOf(')')).split(",");
        return Color.argb(Math.round(Float.parseFloat(parts[3].trim()) * 255),
                Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
