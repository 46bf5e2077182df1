/*
 * Holds the pan centre, as fractions of the picture's width and height, and the zoom factor.
 * Setters flag a change only when the value differs, and callers must then call notifyObservers.
 * Zoom is 0 until it is first set.
 */
package com.NormeTor.Teleported.view;

import java.util.Observable;

/**
 * 图片缩放状态：平移中心（占图片宽高的比例）和缩放倍数，变化后通知观察者
 */
public class ZoomState extends Observable {
	private float mPanX;
	private float mPanY;
	private float mZoom;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
