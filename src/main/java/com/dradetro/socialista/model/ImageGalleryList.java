package com.dradetro.socialista.model;

/**
 * One picture or video of the gallery picker: its absolute file path, its MediaStore media type
 * (1 image, 3 video) and whether the user has ticked it.
 */
public class ImageGalleryList {

    private String path;
    private int type;
    private boolean isChecked;

    public ImageGalleryList(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
