/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null when the URL is null
 * or when connecting, reading or decoding fails; a connection that was opened is always
 * disconnected.
 */
package com.NormeTor.Teleported.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 根据URL的输入流Stream获取图像的Bitmap
 */
public class HttpGetImage {

	/**
	 * Blocks for the whole download, up to a 10-second connect and a 10-second read timeout, so it
	 * must run off the UI thread, as LoadImageCommon does.
	 */
	public final static Bitmap getBitmapByNet(String imageUrl) {
		Bitmap bitmap = null;

		if (imageUrl == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imageUrl);
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(false);// 不写请求体，保持GET请求
				conn.setConnectTimeout(10000);// 增加超时
				conn.setReadTimeout(10000);// 增加超时10秒钟
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

}
