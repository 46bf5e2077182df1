/*
 * Base activity that hides the title bar, reports resume and pause to MobclickAgent, and offers a
 * toast helper. It also manages one progress dialog whose text can be changed through a handler.
 */
package com.NormeTor.Teleported.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public abstract class CommonActivity extends Activity{
	private static final int changeMessage = 273;
	private ProgressDialog pDialog = null;
	/**
	 * The handler is built together with the activity, so it runs on that thread's looper. That is
	 * why changeProgressDialogMessage can be called from background threads.
	 */
	private Handler mainHanler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == changeMessage) {
				String value = (String) msg.obj;
				// pDialog is only set between addProgressDialog and dissProgressDialog, so
				// messages must be sent within that window.
				pDialog.setMessage(value);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before a content view is set, so subclasses call super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}


	public void changeProgressDialogMessage(String str_message){
		if (null != str_message) {
			android.os.Message message = new android.os.Message();
			message.what = changeMessage;
			message.obj = str_message;
			mainHanler.sendMessage(message);
		}
	}
	
	public void addProgressDialog(){
		pDialog = new ProgressDialog(this); 
		pDialog.setMessage("loading..."); 
		pDialog.show(); 
	}
	
	public void dissProgressDialog(){
		if(pDialog != null){
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	public void showToast(String str,boolean isLong){
		Toast toast = null;
		if(isLong)
			toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		else
			toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	
	public abstract void findView();
}
