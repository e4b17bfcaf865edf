/*
 * Picks black or white text to stand out on a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    /** Black on a light colour, white on a dark one (YIQ brightness). */
    public static int getContrastColor(int color) {
        // The weights sum to 1000, so brightness stays within 0 to 255; yellow (255, 255, 0) gives
        // 225 and gets black.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
