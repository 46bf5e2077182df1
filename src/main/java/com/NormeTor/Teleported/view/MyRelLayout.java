/*
 * Compound RelativeLayout that inflates a progress bar and a text label and lets any thread update
 * them: setPro and setText post messages to a Handler that applies them on its own thread. Only
 * the two-argument constructor inflates the children, so instances built with the other
 * constructors have null pBar and tView.
 */
package com.NormeTor.Teleported.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeTor.Teleported.R;

public class MyRelLayout extends RelativeLayout {

	public MyRelLayout(Context context) {
		super(context);
	}
	public MyRelLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs, defStyle);

	}
	public MyRelLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);  
		View myview = inflater.inflate(R.layout.myprogressabr, this, true); 
		pBar=(ProgressBar)myview.findViewById(R.id.mybar);
		tView=(TextView)myview.findViewById(R.id.mytext);
	
	}

	ProgressBar pBar;
	TextView tView;
	
	private static final int MSG_SET_PROGRESS=1;
    private static final int MSG_SET_TEXT = 2;
	 //声明一个一般的Handler对象：
    private Handler myHandler = new android.os.Handler() {
    	// Runs on the Looper of the thread that constructed this view, because the Handler is
    	// created during field initialisation.
    	public void handleMessage(Message msg) { 
    		switch(msg.what){
    		case MSG_SET_PROGRESS:pBar.setProgress(msg.arg1);break;
    		case MSG_SET_TEXT:
    			// A null text is ignored, leaving the label unchanged.
    			if(msg.obj!=null){ 
    				tView.setText((String)(msg.obj));
    			}
    		default: break; 	
    		}
    	}	
    };
  
    public void setPro(double banfenbi){
		Message mess  =new Message();  
		mess.what=MSG_SET_PROGRESS;
		// Expects a fraction: 0.456 becomes 45 because the cast truncates, and 1.0 becomes 100.
		mess.arg1=(int)(banfenbi*100.0);
		myHandler.sendMessage(mess);  
    }
    public void setText(String text){
    	Message mess  =new Message();
		mess.what=MSG_SET_TEXT;
		mess.obj=text;
		myHandler.sendMessage(mess);  
    }
	
}
