/*
 * Single-method callback that receives a loaded bitmap.
 */
package com.NormeTor.Teleported.inter;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void imageLoaded(Bitmap bitmap);
}
