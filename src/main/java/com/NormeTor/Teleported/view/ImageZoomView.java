/*
 * Draws part of a bitmap according to a ZoomState and observes that state, so each notifyObservers
 * call triggers a redraw. Nothing is drawn until both an image and a state are set.
 */
package com.NormeTor.Teleported.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按ZoomState显示图片的一部分，状态变化后重绘
 */
public class ImageZoomView extends View implements Observer {
	/**
	 * Bitmap filtering smooths the picture when it is scaled.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			// Detaches from the old state so its changes no longer redraw this view.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null) {
			return;
		}
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// zoom为1时整张图片适应视图，平移中心(panX, panY)落在视图中央
		float scale = Math.min(getWidth() / w, getHeight() / h) * mState.getZoom();
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.scale(scale, scale);
		// Pan values are fractions of the bitmap's size: pan 0.5, 0.5 shifts by 100, 50 in bitmap
		// units, so the bitmap's centre lands at the view's centre.
		canvas.translate(-mState.getPanX() * w, -mState.getPanY() * h);
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		canvas.restore();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
