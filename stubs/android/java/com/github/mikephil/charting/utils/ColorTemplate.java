package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart 1.x (not served): a few colour palettes for series and slices.
 */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {0xFFE57373, 0xFFFFB74D, 0xFFFFF176, 0xFF81C784, 0xFF64B5F6};
    public static final int[] JOYFUL_COLORS = {0xFFF06292, 0xFFBA68C8, 0xFF4DD0E1, 0xFFAED581, 0xFFFFD54F};
    public static final int[] COLORFUL_COLORS = {0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFFBC02D, 0xFF7B1FA2};
    public static final int[] LIBERTY_COLORS = {0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00897B};
    public static final int[] PASTEL_COLORS = {0xFFCFD8DC, 0xFFD7CCC8, 0xFFF8BBD0, 0xFFC5CAE9, 0xFFDCEDC8};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
