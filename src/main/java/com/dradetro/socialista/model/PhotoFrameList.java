/*
 * Mutable holder for one int, photoFrame, set by the constructor and changed only through the
 * setter.
 */
package com.dradetro.socialista.model;

public class PhotoFrameList
{
    int photoFrame;


    public PhotoFrameList(int photoFrame) {
        this.photoFrame = photoFrame;
    }

    public int getPhotoFrame() {
        return photoFrame;
    }

    public void setPhotoFrame(int photoFrame) {
        this.photoFrame = photoFrame;
    }
}
