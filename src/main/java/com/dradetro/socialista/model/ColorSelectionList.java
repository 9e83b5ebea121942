/*
 * Mutable holder for one int, colorSelect, set in the constructor and replaceable through the
 * setter.
 */
package com.dradetro.socialista.model;

public class ColorSelectionList
{
    /**
     * Package-private, so classes in the model package can read it without the getter.
     */
    int colorSelect;

    public ColorSelectionList(int colorSelect) {
        this.colorSelect = colorSelect;
    }

    public int getColorSelect() {
        return this.colorSelect;
    }

    public void setColorSelect(int colorSelect) {
        this.colorSelect = colorSelect;
    }
}
