/*
 * Holds a bitmap and a URL string, both null until assigned.
 */
package com.NormeTor.Teleported.entity;

import android.graphics.Bitmap;

public class BitmapCache {
    public Bitmap bitmap = null;
    public String url = null;
}
