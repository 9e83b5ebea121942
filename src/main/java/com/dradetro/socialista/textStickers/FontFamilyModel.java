/*
 * Holds one font choice: its display name and the asset path of its typeface file.
 * FontFamilyAdapter reads the path through package access and the name through its getter.
 */
package com.dradetro.socialista.textStickers;

public class FontFamilyModel {
    String fontFamily;
    String fontTypeFace;

    public FontFamilyModel(String fontFamily, String fontTypeFace) {
        this.fontFamily = fontFamily;
        this.fontTypeFace = fontTypeFace;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontTypeFace() {
        return fontTypeFace;
    }

    public void setFontTypeFace(String fontTypeFace) {
        this.fontTypeFace = fontTypeFace;
    }
}
