/*
 * Downloads an image on a new worker thread and hands the Bitmap, or null on failure, to the
 * callback through a Handler, so imageLoaded runs on the thread that called loadImage.
 */
package com.NormeTor.Teleported.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.NormeTor.Teleported.inter.ImageCallback;

/* 在后台线程下载图片，再通过Handler回调结果 */
public class LoadImageCommon {
	
	public void loadImage(final String imageUrl,final ImageCallback imageCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so loadImage must be
		// called from a thread that has one, such as the UI thread.
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					imageCallback.imageLoaded((Bitmap) msg.obj);
				} else {
					imageCallback.imageLoaded(null);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (imageUrl != null) {
					bitmap = HttpGetImage.getBitmapByNet(imageUrl);
				}
				Message message = myHandler.obtainMessage(0, bitmap);
				myHandler.sendMessage(message);

			}
		
			
		}.start();
	}

}
