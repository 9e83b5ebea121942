/*
 * Maps a fixed set of nine display names to font files under assets/fonts and hands out a Typeface
 * for each. Each typeface is created the first time its name is asked for and then cached by name.
 * The name list comes from the HashMap's key set, so its order is not the order the entries are
 * put in.
 */
package com.dradetro.socialista.textStickers;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {
    /**
     * The default is one of the mapped names, so getTypeface can load it.
     */
    private static final String DEFAULT_FONT_NAME = "Chalk Duster";

    private final Resources resources;
    private final List<String> fontNames;
    private final Map<String, String> fontNameToTypefaceFile;
    /**
     * Typefaces already loaded, keyed by display name.
     */
    private final Map<String, Typeface> typefaces;

    public FontProvider(Resources resources) {
        this.resources = resources;
        fontNameToTypefaceFile = new HashMap<>();
        typefaces = new HashMap<>();
        fontNameToTypefaceFile.put("Chalk Duster", "chalk_duster.ttf");
        fontNameToTypefaceFile.put("Chalk Board", "chalkboard_se_regular.ttf");
        fontNameToTypefaceFile.put("Lobster Two", "lobster_two_bold.ttf");
        fontNameToTypefaceFile.put("Noteworthy Bold", "noteworthy_bold.ttf");
        fontNameToTypefaceFile.put("Noteworthy Light", "noteworthy_lite.ttf");
        fontNameToTypefaceFile.put("Roboto Regular", "roboto_regular.ttf");
        fontNameToTypefaceFile.put("Times New Roman", "times_new_roman.ttf");
        fontNameToTypefaceFile.put("Trebuchet Regular", "trebuchet_ms.ttf");
        fontNameToTypefaceFile.put("Trebuchet Bold", "trebuchet_ms_bold.ttf");

        // The name list is built once from the map's keys, and getFontNames hands out this same
        // list object.
        fontNames = new ArrayList<>(fontNameToTypefaceFile.keySet());
    }

    public Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            // An empty or null name skips the lookup and gives the system default typeface.
            return Typeface.DEFAULT;
        }

        // Load each typeface from assets once and cache it
        if (typefaces.get(fontName) == null) {
            // Example: "Lobster Two" loads "fonts/lobster_two_bold.ttf".
            typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(), "fonts/" + fontNameToTypefaceFile.get(fontName)));
        }
        return typefaces.get(fontName);
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }
}
