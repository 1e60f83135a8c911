/*
 * Holds an image path with its folder name, a count and a selection flag that starts true;
 * toString prints these only when imagePath is non-empty.
 */
package com.jallavio.cropvideo;

import android.text.TextUtils;

public class ImageData {

    public String imagePath;
    public String folderName;
    public int imageCount = 0;
    public boolean selected = true;

    @Override
    public String toString() {
        if (TextUtils.isEmpty(imagePath))
            return super.toString();
        else
            return "ImageData { imagePath=" + this.imagePath + ",folderName=" + this.folderName + ",imageCount=" + this.imageCount + " }";
    }

}
