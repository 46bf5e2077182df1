/*
 * Pairs a bitmap with a URL string; it only holds the two values.
 */
package com.NormeTor.Teleported.cache;

import android.graphics.Bitmap;

public class CacheBitmapItemUrl {
	public String url;
	public Bitmap bitmap;
	
}
