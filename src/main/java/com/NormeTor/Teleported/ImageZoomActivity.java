/*
 * Shows one picture full screen with touch pan and zoom, plus an optional caption from the
 * launching intent's "text" extra. The picture comes from the CommonData statics: a file path
 * first, then a ready bitmap, else a bundled failure image. ImageZoomView draws from a ZoomState,
 * and a SimpleZoomListener on the same ZoomState turns touches into pan or zoom changes. Half a
 * second after creation a bottom popup appears whose button switches the listener between zoom and
 * pan.
 */
package com.NormeTor.Teleported;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.view.CommonData;
import com.NormeTor.Teleported.view.ImageZoomView;
import com.NormeTor.Teleported.view.SimpleZoomListener;
import com.NormeTor.Teleported.view.ZoomState;

public class ImageZoomActivity extends CommonActivity{		
	private ImageZoomView iv;
	/**
	 * Shared by the view, which reads it, and the listener, which writes it; both are wired to it
	 * in onCreate and findView.
	 */
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	/**
	 * Kept so the popup can be replaced when shown again and dismissed in onDestroy.
	 */
	private PopupWindow pop;
	private LayoutInflater inflater;
	private static final int POP = 1;
	private boolean heng = false;					//是否横屏模式
	private String str = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagezoom);
		
		mZoomState = new ZoomState();
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		
		// Read once at creation and used only to pick the popup width.
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			heng = true;
		else if(orientation == Configuration.ORIENTATION_PORTRAIT)
			heng = false;
		
		str = getIntent().getStringExtra("text");
		if(str != null)
		{
			TextView text = (TextView)findViewById(R.id.pao_text);
			text.setText(str);
		}
		
		
		// Must run before showBitmap and the touch setup, because both use iv, which is null until
		// findView assigns it.
		findView();
		
		// An empty path is treated like a missing one, so the static bitmap is used instead.
		if(CommonData.sd_path != null && CommonData.sd_path.length() != 0)
			showBitmap(BitmapFactory.decodeFile(CommonData.sd_path));
		else{
			if(CommonData.sd_bitmap != null)
				showBitmap(CommonData.sd_bitmap);
			else
				showBitmap(BitmapFactory.decodeResource(ImageZoomActivity.this.getResources(), R.drawable.default_loadfail));
		}
		iv.setFocusable(true);
		iv.setFocusableInTouchMode(true);
		iv.setOnTouchListener(mZoomListener);
		// Starts centred at 1x zoom whatever state the view had before.
		resetZoomState();
		
		// The popup is shown from a worker thread plus the handler rather than directly here, so
		// the anchor view has time to be attached to a window.
		new Thread(rPop).start();
		
	}
			
	Runnable rPop = new Runnable(){
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
				// Restores the interrupt flag; the POP message is still sent, so the popup appears
				// early rather than not at all.
				Thread.currentThread().interrupt();
			}
			Message m = new Message();
			m.what = POP;
			myHandler.sendMessage(m);
		}
	};
			
	/**
	 * Created on the UI thread, so handleMessage runs there and may build and show views.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == POP)
			{
				//创建并显示popWindow
				inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);//获取一个inflater
				View layout = inflater.inflate(R.layout.pop, null);//简单将pop作为一个view
				
				if(heng)
				{
					if(pop != null)
						pop.dismiss();
					// Sizes are in pixels: 480 by 50 in landscape, 320 by 50 otherwise, so the bar
					// does not scale with screen density.
					pop = new PopupWindow(layout, 480, 50);//创建一个PopupWindow传递进相关参数
				}
				else
				{
					if(pop != null)
						pop.dismiss();
					pop = new PopupWindow(layout, 320, 50);
				}
				//在底部显示
				pop.showAtLocation((View) ImageZoomActivity.this.findViewById(R.id.zoomview), Gravity.BOTTOM, 0, 0);

				//点击外面popWindow消失
				pop.setOutsideTouchable(true);
				//pop内部可点击
				pop.setTouchable(true);

				// This local shadows the iv field; it is the popup's lock button, not the zoom
				// view.
				ImageView iv = (ImageView)layout.findViewById(R.id.pop_img);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// unlock starts true, so the first tap switches to PAN and shows the
						// unlock icon, and the next tap returns to ZOOM with the lock icon.
						if(unlock)
						{
							mZoomListener.setControlType(SimpleZoomListener.ControlType.PAN);
							unlock = false;
							iv.setImageResource(R.drawable.unlock);
						}
						else
						{
							mZoomListener.setControlType(SimpleZoomListener.ControlType.ZOOM);
							unlock = true;
							iv.setImageResource(R.drawable.lock);
						}
					}
				});
			}
		}
	};
	/**
	 * Declared after myHandler but only read in click callbacks, so it is already true when first
	 * used.
	 */
	private boolean unlock = true;
	
	private void resetZoomState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		// The setters alone do not redraw; observers see the new pan and zoom only after this
		// call.
		mZoomState.notifyObservers();
	}
	
	@Override
	protected void onDestroy() {
		// The popup's window must not outlive the screen it is shown on.
		if(pop != null)
			pop.dismiss();
		super.onDestroy();
	}
	
	private void showBitmap(Bitmap bitmap) {
		iv.setImage(bitmap);
	}

	@Override
	public void findView() {
		// Also hands the view the shared ZoomState, so it must run after mZoomState is created in
		// onCreate.
		iv = (ImageZoomView)findViewById(R.id.zoomview);		
		iv.setZoomState(mZoomState);
	}

}
