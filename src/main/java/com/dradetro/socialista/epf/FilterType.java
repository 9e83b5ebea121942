/*
 * Names the video filters and turns each one into renderer objects. createFilterList gives the
 * thumbnail strip every constant in declaration order, createGlFilter builds a fresh filter for a
 * chosen constant, and createFilterAdjuster returns an object that maps the seek bar's 0..100 onto
 * that constant's level range. Only MONOCHROME, VIGNETTE and FILTER_GROUP_SAMPLE get their own
 * filter classes; every other constant, DEFAULT included, gets a plain GlFilter.
 */
package com.dradetro.socialista.epf;

import android.content.Context;

import com.dradetro.socialista.epf.filter.GlFilter;
import com.dradetro.socialista.epf.filter.GlFilterGroup;
import com.dradetro.socialista.epf.filter.GlMonochromeFilter;
import com.dradetro.socialista.epf.filter.GlVignetteFilter;

import java.util.Arrays;
import java.util.List;

/**
 * The video filters in the order of the thumbnails _01_default ... _42_bitmap_overlay_sample, so a
 * thumbnail's position picks its filter. DEFAULT (position 0) is "no filter".
 */
public enum FilterType {
    /**
     * Declaration order is the order of values() and so of the list; inserting or moving a
     * constant shifts the filter of every later thumbnail.
     */
    DEFAULT,
    BILATERAL_BLUR,
    BOX_BLUR,
    BRIGHTNESS,
    BULGE_DISTORTION,
    CGA_COLORSPACE,
    CONTRAST,
    CROSSHATCH,
    EXPOSURE,
    FILTER_GROUP_SAMPLE,
    GAMMA,
    GAUSSIAN_FILTER,
    GRAY_SCALE,
    HALFTONE,
    HAZE,
    HIGHLIGHT_SHADOW,
    HUE,
    INVERT,
    LOOK_UP_TABLE_SAMPLE,
    LUMINANCE,
    LUMINANCE_THRESHOLD,
    MONOCHROME,
    OPACITY,
    OVERLAY,
    PIXELATION,
    POSTERIZE,
    RGB,
    SATURATION,
    SEPIA,
    SHARP,
    SOLARIZE,
    SPHERE_REFRACTION,
    SWIRL,
    TONE_CURVE_SAMPLE,
    TONE,
    VIBRANCE,
    VIGNETTE,
    WATERMARK,
    WEAK_PIXEL_INCLUSION,
    WHITE_BALANCE,
    ZOOM_BLUR,
    BITMAP_OVERLAY_SAMPLE;

    /**
     * Arrays.asList wraps a new values() array, so the list is fixed-size and add or remove throws
     * UnsupportedOperationException.
     */
    public static List<FilterType> createFilterList() {
        return Arrays.asList(FilterType.values());
    }

    /**
     * A new filter instance each call, so preview and export never share one.
     */
    public static GlFilter createGlFilter(FilterType filterType, Context context) {
        // A null filterType throws NullPointerException here, as an enum switch reads its ordinal.
        switch (filterType) {
            case MONOCHROME:
                return new GlMonochromeFilter();
            case VIGNETTE:
                return new GlVignetteFilter();
            case FILTER_GROUP_SAMPLE:
                // The group gets two new member filters of its own; createFilterAdjuster has no
                // range for FILTER_GROUP_SAMPLE, so this group never gets a seek bar level.
                return new GlFilterGroup(new GlMonochromeFilter(), new GlVignetteFilter());
            default:
                return new GlFilter();
        }
    }

    /**
     * The seek bar's 0..100 is spread over the filter's range. Filters with nothing to adjust
     * give null.
     */
    public static FilterAdjusterEPF createFilterAdjuster(FilterType filterType) {
        // Both bounds are final so the anonymous adjuster can capture them; every listed case sets
        // both before break and the default returns.
        final float start;
        final float end;
        switch (filterType) {
            case BILATERAL_BLUR:
            case BOX_BLUR:
            case GAUSSIAN_FILTER:
            case HIGHLIGHT_SHADOW:
            case LUMINANCE_THRESHOLD:
            case MONOCHROME:
            case OPACITY:
            case RGB:
            case SOLARIZE:
            case SPHERE_REFRACTION:
            case VIGNETTE:
                start = 0f;
                end = 1f;
                break;
            case BRIGHTNESS:
            case BULGE_DISTORTION:
                start = -1f;
                end = 1f;
                break;
            case CONTRAST:
            case GAMMA:
            case SATURATION:
            case SWIRL:
                start = 0f;
                end = 2f;
                break;
            case CROSSHATCH:
                start = 0f;
                end = 0.06f;
                break;
            case EXPOSURE:
                start = -10f;
                end = 10f;
                break;
            case HALFTONE:
                start = 0f;
                end = 0.05f;
                break;
            case HAZE:
                start = -0.3f;
                end = 0.3f;
                break;
            case HUE:
                start = 0f;
                end = 360f;
                break;
            case PIXELATION:
                start = 1f;
                end = 100f;
                break;
            case POSTERIZE:
                start = 1f;
                end = 10f;
                break;
            case SHARP:
                start = -4f;
                end = 4f;
                break;
            case VIBRANCE:
                start = -1.2f;
                end = 1.2f;
                break;
            case WHITE_BALANCE:
                start = 2000f;
                end = 8000f;
                break;
            case ZOOM_BLUR:
                start = 0f;
                end = 5f;
                break;
            default:
                // Reached by DEFAULT, CGA_COLORSPACE, GRAY_SCALE, INVERT, SEPIA, the four sample
                // types and every other constant without a case above, so callers must check for
                // null before adjust.
                return null;
        }
        return new FilterAdjusterEPF() {
            @Override
            public void adjust(GlFilter filter, int percentage) {
                if (filter != null) {
                    // percentage is not clamped: 120 over CONTRAST's 0..2 gives 2.4.
                    filter.setLevel(range(percentage, start, end));
                }
            }
        };
    }

    /**
     * Example: 25 over -1..1 gives -0.5.
     */
    private static float range(int percentage, float start, float end) {
        // Linear map: WHITE_BALANCE at 50 gives 6000 * 50 / 100 + 2000 = 5000; PIXELATION at 0
        // gives 1 and at 100 gives 100.
        return (end - start) * percentage / 100.0f + start;
    }
}
