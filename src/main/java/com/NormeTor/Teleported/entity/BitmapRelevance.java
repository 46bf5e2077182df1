/*
 * Holds a bitmap together with a numeric pid, a used flag and a TAG string.
 */
package com.NormeTor.Teleported.entity;

import android.graphics.Bitmap;

public class BitmapRelevance {
	public Bitmap bitmap ;
	public long pid;
	public boolean used;
	public String TAG;
	
}
