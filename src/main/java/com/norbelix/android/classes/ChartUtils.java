package com.norbelix.android.classes;

import java.util.Random;

/**
 * Colori e misure per i grafici (hellocharts) delle statistiche.
 */
public class ChartUtils {

    public static final int COLOR_YELLOW = 0xFFFFC107;

    /**
     * Tavolozza da cui si scelgono i colori delle fette.
     */
    public static final int[] COLORS = {
            0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFF4444, 0xFFFF8800,
            0xFF0099CC, 0xFF9933CC, 0xFF669900, 0xFFCC0000, 0xFF00897B,
            0xFF5C6BC0, 0xFF8D6E63
    };

    private static final Random sRandom = new Random();

    public static int pickColor() {
        return COLORS[sRandom.nextInt(COLORS.length)];
    }

    /**
     * Returns a colour that is not yet in chosen (whose empty slots are 0), or 0 when the random
     * pick was already taken and the caller has to ask again. Once the whole palette is used, a
     * random opaque colour not in chosen is returned.
     */
    public static int pickColorv2(int[] chosen) {
        boolean paletteUsed = true;
        for (int color : COLORS) {
            if (!contains(chosen, color)) {
                paletteUsed = false;
                break;
            }
        }
        if (paletteUsed) {
            int color;
            do {
                color = 0xFF000000 | sRandom.nextInt(0x1000000);
            } while (contains(chosen, color));
            return color;
        }
        int color = pickColor();
        return contains(chosen, color) ? 0 : color;
    }

    public static int pickYellow() {
        return COLOR_YELLOW;
    }

    /**
     * Converts a size in pixels to sp with the display's scaledDensity.
     */
    public static int px2sp(float scaledDensity, int px) {
        return (int) (px / scaledDensity + 0.5f);
    }

    private static boolean contains(int[] colors, int color) {
        for (int c : colors) {
            if (c == color) {
                return true;
            }
        }
        return false;
    }
}
