/*
 * Adds the decoded forms of an image to its disk part: bitmap, base64 text or animated drawable, a
 * default-data flag and the view's size. The downloader fills these fields in place.
 */
package com.obvizo.v2.core.data.images.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * An image's data: what the disk cache keeps, with the decoded bitmap or animated drawable and the view's dimensions
 */
public class GBImageData extends GBImageDiskData {

    private Bitmap mBitmap;
    private String mBase64Data;
    private Drawable mAnimatedDrawable;
    private boolean mIsDefaultData;
    private int mViewWidth;
    private int mViewHeight;

    public GBImageData() {
    }

    /**
     * Copies the four disk fields by reference, so the byte array and header map are shared with
     * diskData. The bitmap, base64 text and drawable stay null.
     */
    public GBImageData(GBImageDiskData diskData) {
        setMBitmapPath(diskData.getMBitmapPath());
        setMFileFormat(diskData.getMFileFormat());
        setMImageByteArray(diskData.getMImageByteArray());
        setMHeaders(diskData.getMHeaders());
    }

    /**
     * When resizing, the downloader decodes the bitmap to these sizes. They are 0 until set, and 0
     * makes the decode full size.
     */
    public void setViewDimensions(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public Bitmap getMBitmap() {
        return mBitmap;
    }

    public void setMBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public String getMBase64Data() {
        return mBase64Data;
    }

    public void setMBase64Data(String base64Data) {
        mBase64Data = base64Data;
    }

    public Drawable getMAnimatedDrawable() {
        return mAnimatedDrawable;
    }

    public void setMAnimatedDrawable(Drawable animatedDrawable) {
        mAnimatedDrawable = animatedDrawable;
    }

    public boolean getMIsDefaultData() {
        return mIsDefaultData;
    }

    public void setMIsDefaultData(boolean isDefaultData) {
        mIsDefaultData = isDefaultData;
    }

    public int getMViewWidth() {
        return mViewWidth;
    }

    public int getMViewHeight() {
        return mViewHeight;
    }
}
