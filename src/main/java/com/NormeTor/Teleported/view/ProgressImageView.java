/*
 * Downloads a picture on a worker thread into a file in the SD temp folder, drawing the percent
 * received over the image meanwhile. The worker reports to the main-thread handler only through
 * messages: progress, done with the decoded bitmap, or fail. The handler updates the progress
 * field or sets the image. On success the file's path is stored in CommonData.sd_path, which other
 * code reads.
 */
package com.NormeTor.Teleported.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.NormeTor.Teleported.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载大图时显示进度的ImageView，图片保存在SD卡临时目录，路径记在CommonData.sd_path
 */
public class ProgressImageView extends ImageView {
	/**
	 * Message codes sent by the download thread to myHandler.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;
	private static final int MSG_FAIL = 3;

	/** Percent received while a download runs, -1 when none runs. */
	private int progress = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Built along with the view on the main thread, so it can update the image and call
	 * invalidate.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progress = msg.arg1;
				invalidate();
				break;
			case MSG_DONE:
				progress = -1;
				setImageBitmap((Bitmap) msg.obj);
				break;
			case MSG_FAIL:
				progress = -1;
				setImageResource(R.drawable.default_loadfail);
				break;
			}
		}
	};

	public ProgressImageView(Context context) {
		super(context);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadImage(final String imageUrl) {
		// Set before the thread starts, so 0% appears at once.
		progress = 0;
		invalidate();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(CommonData.SDCARD_ROOT_PATH + CommonData.SAVE_PATH_FILE
							+ CommonData.SAVE_PATH_TEMP, imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
					file.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getContentLength is -1 when the size is unknown; then no progress messages
					// are sent and the text stays at 0%.
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len, received = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						received += len;
						if (total > 0) {
							// Integer percent: 4096 of 16384 bytes received gives 25.
							myHandler.obtainMessage(MSG_PROGRESS, received * 100 / total, 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
					// The bitmap is decoded from the saved file, not from the stream; a file that
					// is not an image decodes to null and ends in MSG_FAIL.
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap == null) {
						myHandler.sendEmptyMessage(MSG_FAIL);
						return;
					}
					// sd_path is set only on a successful decode, before MSG_DONE is sent.
					CommonData.sd_path = file.getAbsolutePath();
					myHandler.obtainMessage(MSG_DONE, bitmap).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(MSG_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 下载中显示已收到的百分比
		if (progress >= 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(32);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
		}
	}
}
