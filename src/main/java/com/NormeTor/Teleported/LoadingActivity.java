/*
 * Splash screen shown at launch: it resets process-wide state, records the screen size and plays a
 * frame animation. A background thread creates the app folders on external storage, waits two
 * seconds and posts forward. The handler then opens LoginActivity and finishes this screen so Back
 * does not return to it.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.view.CommonData;
import com.mobclick.android.MobclickAgent;

import java.io.File;

import zendetec.Weibo;

/**
 *欢迎界面  
 */
public class LoadingActivity extends CommonActivity 
{
	private static final int forward = 1;
	private AnimationDrawable frameAnimation;
	private ImageView iView = null;

	/**
	 * Runs on the UI thread, so the forward case may start the next activity and finish this one.
	 */
	private Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case forward:
						
							Intent intent = new Intent(LoadingActivity.this , LoginActivity.class);
							LoadingActivity.this.startActivity(intent);
							LoadingActivity.this.finish();
							
						break;
				}
			}
	};
	
	@Override
	public void findView()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		MobclickAgent.onError(this);
		
		//设置page到初始状态
        CommonData.intent_fromwhere = 0;
        CommonData.IsBack = false;			//Application  数据全部置为  空
		Cache.personalInfo = null;
		CommonData.poi = null;
		
		//新浪微博os变量
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		
		//100ms后在UI线程启动动画
		myHandler.postDelayed(new MyAnimationRoutine(), 100);
		
		//获得screen宽度和高度
		WindowManager m = getWindowManager();
       	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
       	// Raw pixel size for the orientation at launch; later screens read these statics.
       	CommonData.screenWidth = d.getWidth();  
       	CommonData.screenHeight = d.getHeight();
        
		//2s后发fowrard
        new Thread(new Runnable()
        {
			@Override
			public void run() {
				//创建应用对应文件夹
	            File file = new File(CommonData.SDCARD_ROOT_PATH+"/teleported");
				// mkdir creates only the last segment, so the parent is made before temp; results
				// are ignored, so a missing storage root fails silently.
				if(!file.exists())
					file.mkdir();
				
				File file2 = new File(CommonData.SDCARD_ROOT_PATH+"/teleported"+"/temp");
				if(!file2.exists())
					file2.mkdir();
				
				try {
					// The wait starts after folder creation, so the splash lasts at least two
					// seconds.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(forward);
				
			}
        	
        }).start();
	}
	
	@Override
    protected void onResume() 
	{
    	super.onResume();
    }
	
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// onPause can arrive before the delayed runnable has set frameAnimation.
    	if (frameAnimation != null) 
    	{
            frameAnimation.stop();
        }	
    }
	

	class MyAnimationRoutine implements Runnable
	{

		@Override
		public void run() 
		{
			iView = (ImageView)findViewById(R.id.loading_frame);
			// Assumes the loading_frame background is an AnimationDrawable; any other drawable
			// would make this cast throw.
			frameAnimation = (AnimationDrawable) iView.getBackground();
			frameAnimation.start();
		}
	}
	

}
