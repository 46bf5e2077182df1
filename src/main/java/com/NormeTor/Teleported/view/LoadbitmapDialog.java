/*
 * Shows a loading dialog sized from the screen dimensions in CommonData, holding an address label,
 * a time label and a ProgressImageView. Its views are looked up in onCreate, so setAddAndTime
 * works only after the dialog has been created or shown; before that address and time are null.
 */
package com.NormeTor.Teleported.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.NormeTor.Teleported.R;

public class LoadbitmapDialog extends Dialog {

	
	
	
	public LoadbitmapDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public LoadbitmapDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadbitmapDialog(Context context){
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_loadingimg);
		WindowManager.LayoutParams wmlp=this.getWindow().getAttributes();
		// Example: with screenWidth 1080 and screenHeight 1920 the window becomes 864 by 1152
		// pixels; the casts truncate any fraction.
		wmlp.width=(int)(0.8*CommonData.screenWidth);
		wmlp.height= (int)(0.6*CommonData.screenHeight);
		this.getWindow().setAttributes(wmlp);
		address = (TextView)findViewById(R.id.address);
		time = (TextView)findViewById(R.id.time);
		myView = (ProgressImageView)findViewById(R.id.myView);
	}
	
	private TextView address ;
	private TextView time;
	public void  setAddAndTime(String _address, String _time){
		address.setText(_address);
		time.setText(_time);
	}
	
	/**
	 * Package-private so other classes in this package can drive the progress image; null until
	 * onCreate runs.
	 */
	ProgressImageView myView = null;
}
