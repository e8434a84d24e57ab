/*
 * Holds the serializable part of an image: the saved bitmap's path, its format, the raw bytes and
 * the response headers.
 */
package com.obvizo.v2.core.data.images.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The part of an image's data that is saved in the disk cache; the bitmap itself is saved apart, at mBitmapPath
 */
public class GBImageDiskData implements Serializable {

    /**
     * The downloader decodes only PNG and JPEG to a bitmap. It keeps a BASE64 body as text and a
     * GIF body as raw bytes.
     */
    public enum FileFormat {
        PNG, JPEG, GIF, BASE64
    }

    private String mBitmapPath;
    private FileFormat mFileFormat;
    private byte[] mImageByteArray;
    /**
     * The downloader fills this with header names mapped to their values joined by commas.
     */
    private HashMap<String, String> mHeaders;

    public String getMBitmapPath() {
        return mBitmapPath;
    }

    public void setMBitmapPath(String bitmapPath) {
        mBitmapPath = bitmapPath;
    }

    public FileFormat getMFileFormat() {
        return mFileFormat;
    }

    public void setMFileFormat(FileFormat fileFormat) {
        mFileFormat = fileFormat;
    }

    public byte[] getMImageByteArray() {
        return mImageByteArray;
    }

    public void setMImageByteArray(byte[] imageByteArray) {
        mImageByteArray = imageByteArray;
    }

    public HashMap<String, String> getMHeaders() {
        return mHeaders;
    }

    public void setMHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }
}
