package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.NormeTor.Teleported.view.CommonData;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Zoom: the picture last loaded, dragged to zoom or, unlocked, to pan. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomTest extends Host {

	static int pixel(View view, int x, int y) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void dragZoomsThenPansAfterTheLockIsTapped() throws Exception {
		// left half red, right half blue
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Canvas right = new Canvas(picture);
		right.clipRect(50, 0, 100, 100);
		right.drawColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream("/sdcard/teleported/temp/zoom.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		CommonData.sd_path = "/sdcard/teleported/temp/zoom.png";

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageZoomActivity.class);
		intent.putExtra("text", "街拍");
		ActivityController<ImageZoomActivity> screen = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup();
		ImageZoomActivity zoom = screen.get();
		assertEquals("街拍", text(zoom, R.id.pao_text));
		View view = zoom.findViewById(R.id.zoomview);
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		int top = cy - view.getWidth() / 2 - 20; // above the fitted picture
		assertEquals(0, Color.alpha(pixel(view, cx, top)));
		assertEquals(Color.RED, pixel(view, cx - 40, cy));

		drag(view, cx, cy + 100, cx, cy - 100);
		assertNotEquals(0, Color.alpha(pixel(view, cx, top)));
		assertEquals(Color.BLUE, pixel(view, cx + 20, cy));

		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ImageView lock = pop.getContentView().findViewById(R.id.pop_img);
		lock.performClick();
		assertEquals(R.drawable.unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
		drag(view, cx, cy, cx + 100, cy);
		assertEquals(Color.RED, pixel(view, cx + 20, cy));

		screen.pause().stop().destroy();
		assertFalse(pop.isShowing());
	}
}
