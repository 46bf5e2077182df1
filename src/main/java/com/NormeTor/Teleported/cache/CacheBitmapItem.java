/*
 * Pairs a bitmap with an integer position; it only holds the two values.
 */
package com.NormeTor.Teleported.cache;

import android.graphics.Bitmap;

public class CacheBitmapItem {
	public int position;
	public Bitmap bitmap;
	
}
