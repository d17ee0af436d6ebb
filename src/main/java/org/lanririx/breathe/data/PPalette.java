/*
 * Keeps a reduced copy of a support-library Palette as four optional swatches: vibrant, muted,
 * dark muted and light muted. createFromPalette converts a Palette and, for the OWN type, also
 * saves it to shared preferences. load rebuilds a PPalette from those stored ints, so a saved
 * palette can be used again without recomputing it. Each Swatch keeps a colour and a pixel count,
 * and works out on first use title and body text colours that reach a minimum contrast against
 * that colour.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

import java.util.Arrays;

public class PPalette {

    /**
     * Minimum contrast ratios given to ColorUtils.calculateMinimumAlpha: 3:1 for title text and
     * 4.5:1 for body text.
     */
    private static final float MIN_CONTRAST_TITLE_TEXT = 3.0f;
    private static final float MIN_CONTRAST_BODY_TEXT = 4.5f;


    /**
     * Only OWN makes createFromPalette persist the palette; any other value, OTHER included, skips
     * saving.
     */
    public final static class Type {
        public static final int OWN = 0;
        public static final int OTHER = 1;
    }

    private Swatch vibrantSwatch;
    private Swatch mutedSwatch;
    private Swatch darkMutedSwatch;
    private Swatch lightMutedSwatch;

    /**
     * Each swatch that exists is written as an rgb and population int pair under its own keys. A
     * missing swatch removes nothing, so values stored by an earlier call stay and load will still
     * return them. A null palette writes nothing at all.
     */
    public static void persist(Palette palette, Context ctx) {
        if (palette == null) return;

        SharedPreferences settings = ctx.getSharedPreferences("WutPreferences", 0);
        SharedPreferences.Editor editor = settings.edit();

        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch != null) {
            editor.putInt("palette_vibrant_rgb", swatch.getRgb());
            editor.putInt("palette_vibrant_pop", swatch.getPopulation());
        }

        swatch = palette.getMutedSwatch();
        if (swatch != null) {
            editor.putInt("palette_muted_rgb", swatch.getRgb());
            editor.putInt("palette_muted_pop", swatch.getPopulation());
        }

        swatch = palette.getLightMutedSwatch();
        if (swatch != null) {
            editor.putInt("palette_lightMuted_rgb", swatch.getRgb());
            editor.putInt("palette_lightMuted_pop", swatch.getPopulation());
        }

        swatch = palette.getDarkMutedSwatch();
        if (swatch != null) {
            editor.putInt("palette_darkMuted_rgb", swatch.getRgb());
            editor.putInt("palette_darkMuted_pop", swatch.getPopulation());
        }

        // commit writes synchronously, so a load right after this sees the new values.
        editor.commit();
    }

    public static PPalette load(Context ctx) {
        PPalette palette = new PPalette();

        SharedPreferences prefs = ctx.getSharedPreferences("WutPreferences", 0);

        // 0 is the default for a missing key, so an rgb of 0 is read as no swatch and the field
        // stays null. A missing population also reads as 0.
        int rgb = prefs.getInt("palette_vibrant_rgb", 0);
        int pop = prefs.getInt("palette_vibrant_pop", 0);
        if (rgb != 0) {
            palette.vibrantSwatch = new PPalette.Swatch(rgb, pop);
        }

        rgb = prefs.getInt("palette_muted_rgb", 0);
        pop = prefs.getInt("palette_muted_pop", 0);
        if (rgb != 0) {
            palette.mutedSwatch = new PPalette.Swatch(rgb, pop);
        }

        rgb = prefs.getInt("palette_lightMuted_rgb", 0);
        pop = prefs.getInt("palette_lightMuted_pop", 0);
        if (rgb != 0) {
            palette.lightMutedSwatch = new PPalette.Swatch(rgb, pop);
        }

        rgb = prefs.getInt("palette_darkMuted_rgb", 0);
        pop = prefs.getInt("palette_darkMuted_pop", 0);
        if (rgb != 0) {
            palette.darkMutedSwatch = new PPalette.Swatch(rgb, pop);
        }

        return palette;
    }

    public Swatch getVibrantSwatch() {
        return vibrantSwatch;
    }

    public void setVibrantSwatch(Swatch vibrantSwatch) {
        this.vibrantSwatch = vibrantSwatch;
    }

    public Swatch getMutedSwatch() {
        return mutedSwatch;
    }

    public void setMutedSwatch(Swatch mutedSwatch) {
        this.mutedSwatch = mutedSwatch;
    }

    public Swatch getDarkMutedSwatch() {
        return darkMutedSwatch;
    }

    public void setDarkMutedSwatch(Swatch darkMutedSwatch) {
        this.darkMutedSwatch = darkMutedSwatch;
    }

    public Swatch getLightMutedSwatch() {
        return lightMutedSwatch;
    }

    public void setLightMutedSwatch(Swatch lightMutedSwatch) {
        this.lightMutedSwatch = lightMutedSwatch;
    }

    /**
     * p2 must be non-null, since its getters are called directly. Swatches it lacks stay null in
     * the result.
     */
    public static PPalette createFromPalette(Context ctx, Palette p2, int type) {
        PPalette lPalette = new PPalette();
        lPalette.setVibrantSwatch(createPPaletteSwatch(p2.getVibrantSwatch()));
        lPalette.setMutedSwatch(createPPaletteSwatch(p2.getMutedSwatch()));

        lPalette.setDarkMutedSwatch(createPPaletteSwatch(p2.getDarkMutedSwatch()));
        lPalette.setLightMutedSwatch(createPPaletteSwatch(p2.getLightMutedSwatch()));

        if (type == PPalette.Type.OWN) {
            PPalette.persist(p2, ctx);
        }
        return lPalette;
    }

    public static Swatch createPPaletteSwatch(Palette.Swatch s) {
        // Copies only the colour and population, and maps null to null.
        return s != null ? new PPalette.Swatch(s.getRgb(), s.getPopulation()) : null;
    }

    /**
     * Fixed colour and population, plus HSL values and text colours that are computed when first
     * requested.
     */
    public static final class Swatch {

        @ColorInt
        private final int mRed, mGreen, mBlue;
        @ColorInt
        private final int mRgb;

        private final int mPopulation;

        private boolean mGeneratedTextColors;
        @ColorInt
        private int mTitleTextColor;
        @ColorInt
        private int mBodyTextColor;

        private float[] mHsl;

        /**
         * The channels drop the alpha, but mRgb keeps the colour exactly as given.
         */
        public Swatch(@ColorInt int color, int population) {
            mRed = Color.red(color);
            mGreen = Color.green(color);
            mBlue = Color.blue(color);
            mRgb = color;
            mPopulation = population;
        }

        Swatch(int red, int green, int blue, int population) {
            mRed = red;
            mGreen = green;
            mBlue = blue;
            // Rebuilds an opaque colour from the channels, so 255, 0, 0 gives 0xFFFF0000.
            mRgb = Color.rgb(red, green, blue);
            mPopulation = population;
        }

        Swatch(float[] hsl, int population) {
            this(ColorUtils.HSLToColor(hsl), population);
            // The caller's array is kept as mHsl, so a later getHsl call overwrites its contents.
            mHsl = hsl;
        }

        /**
         * @return this swatch's RGB color value
         */
        @ColorInt
        public int getRgb() {
            return mRgb;
        }

        /**
         * Return this swatch's HSL values.
         * hsv[0] is Hue [0 .. 360)
         * hsv[1] is Saturation [0...1]
         * hsv[2] is Lightness [0...1]
         */
        public float[] getHsl() {
            // Recomputes into the same array on every call and returns that array, so every caller
            // shares one array and sees each recomputation.
            if (mHsl == null) {
                mHsl = new float[3];
            }
            ColorUtils.RGBToHSL(mRed, mGreen, mBlue, mHsl);
            return mHsl;
        }

        /**
         * @return the number of pixels represented by this swatch
         */
        public int getPopulation() {
            return mPopulation;
        }

        /**
         * Returns an appropriate color to use for {@link android.R.attr#textColor}
         * for text that is displayed above this swatch's color.
         */
        @ColorInt
        public int getTitleTextColor() {
            ensureTextColorsGenerated();
            return mTitleTextColor;
        }

        /**
         * Returns an appropriate color to use for {@link android.R.attr#textColor}
         * for text that is displayed above this swatch's color.
         */
        @ColorInt
        public int getBodyTextColor() {
            ensureTextColorsGenerated();
            return mBodyTextColor;
        }

        /**
         * calculateMinimumAlpha returns the smallest alpha that reaches the given contrast, or -1
         * if even fully opaque text fails. White is tried for both kinds first, then black, and
         * the mGeneratedTextColors flag caches the result. On a very light swatch, white cannot
         * reach 3:1, so lightTitleAlpha is -1 and the black branch is tried.
         */
        private void ensureTextColorsGenerated() {
            if (!mGeneratedTextColors) {
                // First check white
                final int lightBodyAlpha = ColorUtils.calculateMinimumAlpha(
                        Color.WHITE, mRgb, MIN_CONTRAST_BODY_TEXT);
                final int lightTitleAlpha = ColorUtils.calculateMinimumAlpha(
                        Color.WHITE, mRgb, MIN_CONTRAST_TITLE_TEXT);

                if (lightBodyAlpha != -1 && lightTitleAlpha != -1) {
                    // If we found valid light values, use them and return
                    mBodyTextColor = ColorUtils.setAlphaComponent(Color.WHITE, lightBodyAlpha);
                    mTitleTextColor = ColorUtils.setAlphaComponent(Color.WHITE, lightTitleAlpha);
                    mGeneratedTextColors = true;
                    return;
                }

                final int darkBodyAlpha = ColorUtils.calculateMinimumAlpha(
                        Color.BLACK, mRgb, MIN_CONTRAST_BODY_TEXT);
                final int darkTitleAlpha = ColorUtils.calculateMinimumAlpha(
                        Color.BLACK, mRgb, MIN_CONTRAST_TITLE_TEXT);

                if (darkBodyAlpha != -1 && darkBodyAlpha != -1) {
                    // If we found valid dark values, use them and return
                    mBodyTextColor = ColorUtils.setAlphaComponent(Color.BLACK, darkBodyAlpha);
                    mTitleTextColor = ColorUtils.setAlphaComponent(Color.BLACK, darkTitleAlpha);
                    mGeneratedTextColors = true;
                    return;
                }

                // If we reach here then we can not find title and body values which use the same
                // lightness, we need to use mismatched values
                mBodyTextColor = lightBodyAlpha != -1
                        ? ColorUtils.setAlphaComponent(Color.WHITE, lightBodyAlpha)
                        : ColorUtils.setAlphaComponent(Color.BLACK, darkBodyAlpha);
                mTitleTextColor = lightTitleAlpha != -1
                        ? ColorUtils.setAlphaComponent(Color.WHITE, lightTitleAlpha)
                        : ColorUtils.setAlphaComponent(Color.BLACK, darkTitleAlpha);
                mGeneratedTextColors = true;
            }
        }

        @Override
        public String toString() {
            // Calls getHsl and both text colour getters, so printing a swatch also triggers those
            // computations.
            return new StringBuilder(getClass().getSimpleName()).append(" [RGB: #")
                    .append(Integer.toHexString(getRgb())).append(']')
                    .append(" [HSL: ").append(Arrays.toString(getHsl())).append(']')
                    .append(" [Population: ").append(mPopulation).append(']')
                    .append(" [Title Text: #").append(Integer.toHexString(getTitleTextColor()))
                    .append(']')
                    .append(" [Body Text: #").append(Integer.toHexString(getBodyTextColor()))
                    .append(']').toString();
        }

        @Override
        public int hashCode() {
            // Combines colour and population, so an rgb of 1 with a population of 2 gives 33.
            return 31 * mRgb + mPopulation;
        }
    }
}
