/*
 * Login screen: it fills the fields from saved preferences, and on a login tap it checks for empty
 * input, saves both values and shows a progress dialog. The request runs on MyThread, which calls
 * loginRequester and turns the outcome into a message code for myHandler. On the UI thread the
 * handler closes the dialog and shows a toast, plays a "+5" float animation, or opens
 * ShowMainActivity and finishes. Register opens RegisterActivity and leaves this screen on the
 * stack.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CommonActivity implements View.OnClickListener
{
	EditText username;
	EditText passward;
	String user_str;
	String pass_str;
	
	Button login;
	Button register;
	
	SharedPreferences perferences;
	SharedPreferences.Editor editor = null;
	
	/**
	 * Message codes posted by MyThread; each needs a distinct value because the handler tests them
	 * one by one.
	 */
	private static final int timeout = 2;
	private static final int error = 1;	
	private static final int dissconn = 3;
	private static final int warning = 5;
	private static final int success = 6;
	private static final int comm_success = 7;
	private static final int forward = 4;
	
	/**
	 * Overlay added at the bottom of login_layout; it shows text only once the success case sets
	 * "+5".
	 */
	View add_jifen;
	private RelativeLayout layout = null;
	
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == forward)
				{
					// Reached only after success: MyThread posts forward 800 ms later, so the
					// float animation has finished before the screen changes.
					Intent intent01 = new Intent(LoginActivity.this , ShowMainActivity.class);
	               	LoginActivity.this.startActivity(intent01);
	               	LoginActivity.this.finish();
				}
			if (msg.what == error)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("网络错误,请检查网络重试！", false);
			}
			
			if (msg.what == warning)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("登陆失败,请确认账号、密码！", false);
			}
			
			if (msg.what == success)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("今天第一次登陆，积分+5！", false);
				((TextView)add_jifen.findViewById(R.id.add_jifen)).setText("+5");
				// Moves the overlay up 100 px while fading it out over the same 800 ms; fillAfter
				// keeps it at the faded end state instead of jumping back.
				TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f , 0.0f , -100.0f);
				anim1.setDuration(800);
				
				AlphaAnimation anim2 = new AlphaAnimation(1.0f , 0.0f);
				anim2.setDuration(800);
				
				// false gives each child animation its own interpolator rather than one shared by
				// the set.
				AnimationSet anim_set = new AnimationSet(false);
				anim_set.addAnimation(anim1);anim_set.addAnimation(anim2);
				anim_set.setFillAfter(true);
				
				add_jifen.startAnimation(anim_set);
			}
			
			if (msg.what == comm_success)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("成功登陆！", false);
				
				Intent intent01 = new Intent(LoginActivity.this , ShowMainActivity.class);
               	LoginActivity.this.startActivity(intent01);
               	LoginActivity.this.finish();
			}

			if (msg.what == timeout)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("连接超时", false);
			}
			
			if (msg.what == dissconn)
			{
				LoginActivity.this.dissProgressDialog();
				LoginActivity.this.showToast("连接失败，请检查网络！", false);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		setContentView(R.layout.login1);
		// Must precede addView below, because layout stays null until findView runs.
		findView();
		
		perferences = getSharedPreferences("MAIN", MODE_PRIVATE);
		
		// Inflated with no parent, then attached with explicit params: bottom aligned,
		// horizontally centred, 100 px above the bottom edge.
		add_jifen = LayoutInflater.from(this).inflate(R.layout.addjifen, null);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.bottomMargin = 100;
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layout.addView(add_jifen , lp1);
		
		//赋值---------账户名和密码
		user_str = perferences.getString("username", "");
		// The empty defaults mean a first launch leaves both fields blank.
		pass_str = perferences.getString("passward", "");
		if (user_str.length() != 0)
			username.setText(user_str);

		if (pass_str.length() != 0)
			passward.setText(pass_str);
		
		// A single editor is kept and reused for every login tap.
		editor = perferences.edit();
		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    
		super.onActivityResult(requestCode, resultCode, data);	

    }  

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void findView()
	{
		login = (Button)findViewById(R.id.login);
		register = (Button)findViewById(R.id.register);
		
		username = (EditText)findViewById(R.id.username);
		passward = (EditText)findViewById(R.id.passward);
		
		layout = (RelativeLayout) findViewById(R.id.login_layout);
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		 super.onNewIntent(intent);  
		    // When this instance is brought back with CLEAR_TOP it closes itself instead of
		    // showing the login form again.
		    if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0){  
		           System.out.println("----------------onNewIntent------------");
		        finish(); 
		    }  
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.login:
				String str_user = username.getText().toString();
				String str_paw = passward.getText().toString();
				
				// Only the empty case is checked; each failure returns before any network work or
				// dialog.
				if(str_user == null || str_user.length()==0)  //用户名为空
				{
					showToast("用户名为空！", false);
					return;
				}

				if(str_paw == null || str_paw.length()==0)   //密码为空
				{
					showToast("密码为空！", false);
					return;
				}
				
				addProgressDialog();
				// Both values are saved before the request, so they refill the fields on the next
				// launch even if login fails; commit writes synchronously.
				editor.putString("username", str_user);
				editor.putString("passward", str_paw);
				
				editor.commit();
				
				// Network I/O is kept off the UI thread; results come back only through myHandler.
				new MyThread(str_user, str_paw).start();
				
				break;
			case R.id.register:
				Intent intent02 = new Intent(this , RegisterActivity.class);
				startActivity(intent02);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs one login attempt with the values captured at the tap, so later edits to the fields do
	 * not affect it.
	 */
	class MyThread extends Thread
	{
		String username = null;
		String passward = null;
		MyThread(String username , String passward)
		{	
			this.username = username;
			this.passward = passward;
		}			
		@Override
        public void run() 
		{
           try {
				String value = loginRequester(username,passward);
				// null means the URL was malformed or the reply was not JSON with a responsecode.
				if (value == null)
				{
				    myHandler.sendEmptyMessage(error);
				}
				else
				{
					// Code 1 goes straight to the main screen, 2 plays the +5 animation then
					// forwards, and any other number shows the account and password warning.
					int int_value = Integer.valueOf(value);
					
					if(int_value == 1)
					{
				    	myHandler.sendEmptyMessage(comm_success);
					}
					else if(int_value == 2)
					{
						myHandler.sendEmptyMessage(success);
						try {
							// Matches the 800 ms animation so forward is handled after it ends.
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(forward);
					}
					else
					{
				    	myHandler.sendEmptyMessage(warning);
					}
				}
		           
			} catch (SocketTimeoutException e) {
				myHandler.sendEmptyMessage(timeout);
			}
			catch (IOException e) 
			{    
				myHandler.sendEmptyMessage(dissconn);
	        }
        }
    };
	
    /**
     * Sends a form-encoded POST of uid and pwd to URLData.login and returns the reply's
     * "responsecode" as a string, for example "2" for a body of {"responsecode":2}. A timeout is
     * rethrown as SocketTimeoutException and other I/O errors as IOException, while a malformed
     * URL or bad JSON returns null.
     */
    public static String loginRequester(String userid,String password) throws SocketTimeoutException, IOException
	{
		HttpURLConnection conn = null;		
		try
		{
			URL url = new URL(URLData.login);
			conn = (HttpURLConnection)url.openConnection();
			
			// Connect and read each have a 10-second limit; going past either ends in
			// SocketTimeoutException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);                
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);			                
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");                
			conn.connect();  
			
			DataOutputStream out  = new DataOutputStream(conn.getOutputStream());
			
			StringBuffer content = new StringBuffer();
			// Both values are URL-encoded to ASCII first, so writeBytes, which keeps only the low
			// byte of each char, loses nothing.
			content.append("uid="+URLEncoder.encode(userid, "UTF-8")+"&pwd="+URLEncoder.encode(password, "UTF-8"));
			out.writeBytes(content.toString());
			
			out.flush();
			out.close();
			
			BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()));
	    	StringBuffer sb = new StringBuffer();
			 
			// Lines are joined without their line breaks, which is enough for a JSON reply.
			while(true)
			{
				String line = reader.readLine();
				if(line == null)
					break;
					
				sb.append(line);
			}
			System.out.println("login  := "+sb.toString());
			
			JSONObject json = new JSONObject(sb.toString());
			String respondCode = json.getString("responsecode");
				
			reader.close();
			return respondCode;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			// A new exception is thrown in place of the caught one, so the caller gets only the
			// type, not the message.
			throw new SocketTimeoutException();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new IOException();
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		finally{if (conn !=null)  conn.disconnect();}
		
		return null;
	}


}
