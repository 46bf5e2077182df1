/*
 * Shows a user's profile page: either the signed-in user's own, or another user's, chosen by
 * comparing the "username" extra with the name saved in the "MAIN" preferences. onCreate starts
 * background threads. r_loadInfo fetches the profile through getUserinfo, and for the own profile
 * r_loadMessage fetches the new-message count through getMessageNum. Both threads pass their
 * results to myHandler, which fills the views on the main thread. The own profile is kept in the
 * shared Cache.personalInfo so later visits skip the request, while another user's profile lives
 * only in otherPerInfo.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.PersonalInfo;
import com.NormeTor.Teleported.inter.ImageCallback;
import com.NormeTor.Teleported.util.BitmapManager;
import com.NormeTor.Teleported.util.CalledUtils;
import com.NormeTor.Teleported.util.LoadImageCommon;
import com.NormeTor.Teleported.view.MyRelLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends CommonActivity implements View.OnClickListener{
	private final static String TAG = "PersonalActivity";
	private final static int MSG_SELF_INFO = 1;
	private final static int MSG_MESSAGE_NUM = 2;
	private final static int MSG_OTHER_INFO = 3;
	/**
	 * A message code for myHandler alongside the three MSG_ constants, not a duration.
	 */
	private final static int timeout = 4;
	private ImageView touxiang;
	private ImageView called;
	private Button myworks;
	private Button edit;
	private Button message;
	private Button back;
	private TextView username;
	private TextView sex;
	private TextView birthday;
	private TextView email;
	private TextView selfsign;
	private MyRelLayout layout;
	/**
	 * Built only when viewing another user, so it stays null on the own profile.
	 */
	private AnimationDrawable frameAnimation = null;
	private PersonalInfo otherPerInfo;
	private String accountNum;
	private String passward;
	private boolean isSelf = true;
	/**
	 * Stays 0 until a successful count arrives, and the message button only opens the messages
	 * screen when it is non-zero.
	 */
	private int message_num = 0;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo);
		res=getResources();
		findView();
		message.setOnClickListener(this);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		String uid = intent.getStringExtra("username");
		accountNum = uid;
		SharedPreferences login_prefs = getSharedPreferences("MAIN", MODE_PRIVATE);
		String username1 = login_prefs.getString("username", "");
		// uid must be present in the intent, because calling equals on a null extra would throw
		// before anything is shown.
		isSelf = uid.equals(username1);
		
		if(isSelf){
			// The edit listener is attached only for the own profile; for other users the button
			// is hidden instead.
			edit.setOnClickListener(this);
			//获取留言数
			passward = getSharedPreferences("MAIN", MODE_PRIVATE).getString("passward", "");
			new Thread(r_loadMessage).start();
		}else{
			edit.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
			frameAnimation = new AnimationDrawable();
			Drawable drawable = res.getDrawable(R.drawable.back_down);
		    frameAnimation.addFrame(drawable, 10);
			myworks.setBackgroundResource(R.drawable.hisjobs_up);
		}
		myworks.setOnClickListener(this);
		// The dialog is shown before the load thread starts and is dismissed by whichever of
		// MSG_SELF_INFO, MSG_OTHER_INFO or timeout arrives.
		addProgressDialog();
		//获取个人资料并给view赋值
		new Thread(r_loadInfo).start();
	}
	/**
	 * Created as a field while the activity is built on the main thread, so every view update
	 * posted by the worker threads runs there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SELF_INFO:{
					PersonalActivity.this.dissProgressDialog();
					// getUserinfo returns null on a bad reply, so a null cache here means the
					// fetch failed without a timeout.
					if(Cache.personalInfo == null){
						PersonalActivity.this.showToast("网络错误，请重新进入！", false);
						return;
					}
					username.setText(Cache.personalInfo.username);
					if(Integer.valueOf(Cache.personalInfo.sex)==1){
						sex.setText("男");
					}else{
						sex.setText("女");
					}
					// The level icon, progress bar and "current/target" text are all derived from
					// the same points value through CalledUtils.
					setCalled(CalledUtils.getCalled(Cache.personalInfo.jifen));
					layout.setPro(CalledUtils.getBaifen(Cache.personalInfo.jifen));
					int[] args = CalledUtils.getArgs(Cache.personalInfo.jifen);
					layout.setText(String.valueOf(args[0])+"/"+args[1]);
					if(Cache.personalInfo.birthday != null)
						birthday.setText(Cache.personalInfo.birthday);
					if(Cache.personalInfo.email != null)
						email.setText(Cache.personalInfo.email);
					if(Cache.personalInfo.selfsign != null)
						selfsign.setText(Cache.personalInfo.selfsign);
					//设置头像
					if(Cache.personalInfo.bitmap_touxiang  == null){
						// The downloaded avatar is stored back into the cache, so the next visit
						// sets it directly without loading again.
						new LoadImageCommon().loadImage(Cache.personalInfo.touxiangUrl, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable) {
								touxiang.setImageBitmap(imageDrawable);
								Cache.personalInfo.bitmap_touxiang = imageDrawable;
							}
						});
					}else{
						touxiang.setImageBitmap(Cache.personalInfo.bitmap_touxiang);
					}
					break;
				}
				case MSG_MESSAGE_NUM:
					if(msg.obj != null){
						// The worker thread sends "responsecode&messagecount". For example "1&3"
						// gives code 1 and message_num 3, while a null obj from a failed request
						// leaves the button unchanged.
						String[] str_num = ((String)msg.obj).split("&");
						if(Integer.valueOf(str_num[0]) == 1){
							//成功
							message_num = Integer.valueOf(str_num[1]);
							Bitmap bitmap_temp = getBitmap(message_num);
							// Digit strips wider than 23 pixels are shrunk evenly, for example
							// width 46 gives scale 0.5.
							if(bitmap_temp.getWidth()>23){
								double scale = 23d/bitmap_temp.getWidth();
								bitmap_temp = BitmapManager.getBitmapScale(bitmap_temp, (float)scale, (float)scale);
							}
							Bitmap srcBitmap = BitmapFactory.decodeResource(res, R.drawable.message_up);
							DisplayMetrics dm = new DisplayMetrics(); 				   // 获取当前分辨率 
							PersonalActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
							// At density 1.5 the factor is 1, so the badge is centred on (134, 36)
							// in the icon. At density 2.0 it is 0.75, which centres it near (178,
							// 48).
							double beishu = 1.5 / dm.density;
							Bitmap bitmap_need = BitmapManager.pro_waterimgPos(srcBitmap, bitmap_temp ,  
							(int) (134/beishu) - bitmap_temp.getWidth()/2,  
							(int) (36.5/beishu) - bitmap_temp.getHeight()/2); 
							// The composed icon is then enlarged by densityDpi/160, for example by
							// 2 at 320 dpi.
							bitmap_need = BitmapManager.getBitmapScale(bitmap_need, dm.densityDpi/160f, dm.densityDpi/160f);
							message.setBackgroundDrawable(new BitmapDrawable(bitmap_need));
						}
					}
					break;
				case MSG_OTHER_INFO:{
					PersonalActivity.this.dissProgressDialog();
					if(otherPerInfo == null){
						PersonalActivity.this.showToast("网络错误，请重新进入！", false);
						return;
					}
					username.setText(otherPerInfo.username);
					if(Integer.valueOf(otherPerInfo.sex)==1){
						sex.setText("男");
					}else{
						sex.setText("女");
					}
					setCalled(CalledUtils.getCalled(otherPerInfo.jifen));
					layout.setPro(CalledUtils.getBaifen(otherPerInfo.jifen));
					int[] args = CalledUtils.getArgs(otherPerInfo.jifen);
					layout.setText(String.valueOf(args[0])+"/"+args[1]);
					if(otherPerInfo.birthday != null)
						birthday.setText(otherPerInfo.birthday);
					if(otherPerInfo.email != null)
						email.setText(otherPerInfo.email);
					if(otherPerInfo.selfsign != null)
						selfsign.setText(otherPerInfo.selfsign);
					if(otherPerInfo.bitmap_touxiang == null){
						new LoadImageCommon().loadImage(otherPerInfo.touxiangUrl, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable) {
								touxiang.setImageBitmap(imageDrawable);
								otherPerInfo.bitmap_touxiang = imageDrawable;
							}
						});
					}else{
						touxiang.setImageBitmap(otherPerInfo.bitmap_touxiang);
					}
				break;
			}
			// Sent when getUserinfo reports any I/O failure, so the dialog is closed and a message
			// shown instead of profile data.
			case timeout:
				PersonalActivity.this.dissProgressDialog();
				showToast("连接超时", false);
				break;
			}
		}
	};
	/**
	 * Builds an image of the decimal number from drawables named num0 to num9. It peels digits off
	 * the low end, for example 205 gives 5, 0, 2, then reverses them to 2, 0, 5 before merging
	 * left to right. A value of 0 still yields a single "num0" image.
	 */
	private Bitmap getBitmap(int num) {
		ArrayList<Bitmap> al_bitmap = new ArrayList<Bitmap>();
		while(true){
			int id = getResources().getIdentifier("num" + num % 10,"drawable", getPackageName());
			al_bitmap.add(BitmapFactory.decodeResource(res, id));
			num = num / 10;
			if (num ==0)
				break;
		}
		Bitmap[] use = new Bitmap[al_bitmap.size()];
		int i = 0;
		for (int j = al_bitmap.size()-1 ; j >=0; j--) {
			use[i++] = al_bitmap.get(j);
		}
		return BitmapManager.mergeMany(use);
	}
	Runnable r_loadInfo = new Runnable() {
		@Override
		public void run() {
			if(isSelf){
				//获取自己的信息
				if(Cache.personalInfo == null){
					// The request runs only when no cached profile exists; otherwise MSG_SELF_INFO
					// is posted at once and the cache is shown.
					try {
						Cache.personalInfo = getUserinfo(accountNum);
					} catch (SocketTimeoutException e) {
						myHandler.sendEmptyMessage(timeout);
						e.printStackTrace();
						return;
					}
				}
				myHandler.sendEmptyMessage(MSG_SELF_INFO);
			}else{
				//获取他人的信息
				try {
					// Another user's profile is fetched on every visit and never written to the
					// shared cache.
					otherPerInfo = getUserinfo(accountNum);
					myHandler.sendEmptyMessage(MSG_OTHER_INFO);
				} catch (SocketTimeoutException e) {
					myHandler.sendEmptyMessage(timeout);
					e.printStackTrace();
				}
			}
		}
	};
	Runnable r_loadMessage = new Runnable() {
		@Override
		public void run() {
			// A null result, from missing credentials or any failure, is still posted and ignored
			// by the handler.
			String returnValue = getMessageNum(accountNum, passward);
			Message message = new Message();
			message.what = MSG_MESSAGE_NUM;
			message.obj = returnValue;
			myHandler.sendMessage(message);
		}
	};
	/**
	 * Maps a level of 1 to 7 onto its icon; any other value leaves the current image in place.
	 */
	private void setCalled(int called_num){
		switch(called_num){
		case 1:
			called.setImageResource(R.drawable.called1);
			break;
		case 2:
			called.setImageResource(R.drawable.called2);
			break;
		case 3:
			called.setImageResource(R.drawable.called3);
			break;
		case 4:
			called.setImageResource(R.drawable.called4);
			break;
		case 5:
			called.setImageResource(R.drawable.called5);
			break;
		case 6:
			called.setImageResource(R.drawable.called6);
			break;
		case 7:
			called.setImageResource(R.drawable.called7);
			break;
		}
	};
	@Override
	public void findView() {
		back = (Button)findViewById(R.id.per_back);
		message = (Button)findViewById(R.id.message);
		touxiang = (ImageView)findViewById(R.id.touxiang);
		edit = (Button)findViewById(R.id.edit);
		myworks = (Button)findViewById(R.id.mywork);
		username = (TextView)findViewById(R.id.personal_username);
		sex = (TextView)findViewById(R.id.personal_sex);
		birthday = (TextView)findViewById(R.id.personal_birthday);
		email = (TextView)findViewById(R.id.personal_email);
		selfsign = (TextView)findViewById(R.id.selfsign);
		layout = (MyRelLayout)findViewById(R.id.myLayout);
		called = (ImageView)findViewById(R.id.personal_called);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.per_back:
			PersonalActivity.this.finish();
			break;
		//个人信息编辑
		case R.id.edit:
			Intent intent01 = new Intent(PersonalActivity.this,UpdateInfoActivity.class);
			startActivity(intent01);
			break;
		//个人作品
		case R.id.mywork:
			// The guard is needed because frameAnimation is only created when viewing another
			// user.
			if(!isSelf){
				frameAnimation.start();
			}
			Intent intent02 = new Intent(PersonalActivity.this, WorksActivity.class);
			intent02.putExtra("username", accountNum);
			startActivity(intent02);
			break;
		//留言
		case R.id.message:
			// The count comes from the last successful MSG_SELF_INFO-independent message request,
			// so before it arrives the toast is shown.
			if(message_num != 0){
				Intent intent04 = new Intent(PersonalActivity.this, NewMessageActivity.class);
				intent04.putExtra("username", accountNum);
				startActivity(intent04);
			}else{
				showToast("暂无新留言!", false);
			}
			break;
		}
	}
	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 * @return
	 * @throws SocketTimeoutException
	 */
	public static PersonalInfo getUserinfo(String userid) throws SocketTimeoutException {
		// Called from the load thread only, since it blocks on the network for up to ten seconds
		// to connect and ten more to read.
		if(userid==null)
			return null;
		PersonalInfo interlocutor = null;
		HttpURLConnection conn = null;
		try {
			URL url = new java.net.URL(URLData.queryInfo);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10*1000);//设置连接超时
			conn.setReadTimeout(10*1000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.connect();

			// The form body is written after connect and before the reply is read, because reading
			// first would send the request without the uid.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();

			content.append("uid=" + URLEncoder.encode(userid, "UTF-8"));

			out.writeBytes(content.toString());
			out.flush();
			out.close();
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			line = reader.readLine();

			// An empty reply, like a malformed one, ends in JSONException and gives no user.
			JSONObject jsonObject = new JSONObject(line == null ? "" : line);
			String value = jsonObject.getString("responsecode");
			// Only response code "1" produces a PersonalInfo; any other code returns null, which
			// the handler reports as a network error.
			if (value != null && value.equals("1")) {
				// Only the first entry of "result" is used, and a missing field throws
				// JSONException, which also ends in null.
				JSONObject oneinfo = jsonObject.getJSONArray("result").getJSONObject(0);
				interlocutor = new PersonalInfo();
				interlocutor.birthday = oneinfo.getString("born");
				interlocutor.email = oneinfo.getString("email");
				interlocutor.selfsign = oneinfo.getString("sign");
				interlocutor.sex = oneinfo.getString("sex");
				interlocutor.touxiangUrl = oneinfo.getString("header");
				interlocutor.username = oneinfo.getString("uid");
				interlocutor.jifen = oneinfo.getInt("scores");
			}
			reader.close();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			// Every I/O failure, not only a timeout, is reported to the caller as
			// SocketTimeoutException, and the caller posts the timeout message.
			throw new SocketTimeoutException();
		}catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}
		return interlocutor;
	}
	/**
	 * 获得新留言数
	 */
	public static String getMessageNum(String userId,String passward){
		String returnValue = null;
		// Both the user id and the password are required, because both are sent as form fields.
		if(userId == null || passward ==null)
			return null;
		HttpURLConnection conn = null;
		try {
			URL url = new java.net.URL(URLData.checkNewMessage);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(10*1000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();

			content.append("uid=" + URLEncoder.encode(userId, "UTF-8"));
			content.append("&pwd=" + URLEncoder.encode(passward, "UTF-8"));

			out.writeBytes(content.toString());
			out.flush();
			out.close();

			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			line = reader.readLine();
			System.out.println("line := " + line);
			JSONObject jsonObject = new JSONObject(line);
			String value = jsonObject.getString("responsecode");
			String num = jsonObject.getString("messagecount");
			// Joined as "code&count" for the MSG_MESSAGE_NUM handler, which splits it on '&'.
			returnValue = value+"&"+num;
			reader.close();
		} catch(MalformedURLException e){
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		} catch(JSONException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Null whenever any step above failed, because every exception is caught and returnValue
		// is set only after both fields are read.
		return returnValue;
	}
}
