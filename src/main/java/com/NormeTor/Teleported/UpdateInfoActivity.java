/*
 * Lets the user edit their profile (email, sex, birthday, signature and avatar), starting from the
 * values held in Cache.personalInfo and the login name and password saved in the "MAIN"
 * preferences. A new avatar from the gallery or the camera is scaled to 80x80 and written as a
 * JPEG to tempFile, which the avatar upload later sends. Save checks the email, then starts two
 * background tasks: MyThread posts only the changed text fields, and r_update uploads the avatar
 * if one was picked. Each task posts exactly one result message to myHandler, which waits for both
 * before closing the progress dialog and opening PersonalActivity.
 */
package com.NormeTor.Teleported;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.util.BitmapManager;
import com.NormeTor.Teleported.util.NetUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改个人信息的界面
 */
public class UpdateInfoActivity extends CommonActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

	private String str_username;
	private String passward;
	private TextView username;
	private EditText birthday, email, selfsign;
	private RadioButton man, woman;
	private RadioGroup radiGroup;
	private ImageView touxiang;
	private Button save, back;

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot; they are
	 * separate from the handler's message codes below.
	 */
	private static final int re_photo = 1;
	private static final int re_camera = 2;

	/**
	 * One fixed file path, used as the gallery crop output, as the scaled copy written after
	 * either source, as the upload body, and as the source of the cached avatar once the upload
	 * succeeds.
	 */
	private File tempFile = new File("/sdcard/teleported_temp.jpg");
	
	/**
	 * Set by onActivityResult and read by r_update on the next save; cleared only after a
	 * successful avatar upload, so a failed upload is sent again on the next save.
	 */
	private boolean isNewPhoto = false;		//判断是否更换了头像
	/**
	 * Set by either background task once it sends anything to the server, whatever the result, so
	 * that Back reopens PersonalActivity with fresh data.
	 */
	private boolean needLoad=false;//判断是不是要刷新个人信息界面

	private static final int MSG_INFO_UPDATED = 1;
	private static final int MSG_AVATAR_UPLOADED = 2;
	private static final int MSG_NO_UPDATE = 3;// 个人信息没有修改或者没有更换头像

	/**
	 * Runs on the main thread and counts results in i. Each save yields two messages, one per
	 * task, with MSG_NO_UPDATE standing in for a task that had nothing to send.
	 */
	private Handler myHandler = new Handler() {
		private int i = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INFO_UPDATED:// 返回的是信息修改的结果
				i++;
				// A null payload means the request threw or the reply could not be read or parsed,
				// as updateInfo and NetUtils.post leave the value null in that case.
				if (msg.obj == null) {
					showToast("网络错误！", false);
					break;
				}
				String value = (String) msg.obj;
				switch (Integer.valueOf(value)) {
				case 1:
					showToast("个人信息修改成功！", false);
					break;
				default:
					showToast("修改失败，请检查网络后重试！", false);
					break;
				}
				break;
			case MSG_AVATAR_UPLOADED:// 返回的是头像上传的结果
				i++;
				if (msg.obj == null) {
					showToast("网络错误！", false);
					break;
				}
				String value2 = (String) msg.obj;
				switch (Integer.valueOf(value2)) {
				case 1:
					showToast("头像上传成功！", false);	
					//更新头像图片对象
					Cache.personalInfo.bitmap_touxiang=BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					// Cleared here so the next save does not upload the same picture again.
					isNewPhoto=false;
					break;
				default:
					showToast("头像上传失败！", false);
					break;
				}
				break;
			case MSG_NO_UPDATE:
				i++;
				break;
			}
			// 信息和头像两个结果都返回后才跳转
			if (i == 2) {
				dissProgressDialog();
				i = 0;
				Intent intent = new Intent(UpdateInfoActivity.this,
						PersonalActivity.class);
				intent.putExtra("username", str_username);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateinfo);
		// Both values fall back to the empty string when nothing has been saved; they are sent as
		// uid and pwd in every request.
		passward = getSharedPreferences("MAIN", MODE_PRIVATE).getString(
				"passward", "");
		str_username = getSharedPreferences("MAIN", MODE_PRIVATE).getString(
				"username", "");
		findView();
		if (Cache.personalInfo != null) {
			if (Cache.personalInfo.username != null)
				username.setText(Cache.personalInfo.username);
			if (Cache.personalInfo.email != null)
				email.setText(Cache.personalInfo.email);
			if (Cache.personalInfo.selfsign != null)
				selfsign.setText(Cache.personalInfo.selfsign);
			if (Cache.personalInfo.birthday != null)
				birthday.setText(Cache.personalInfo.birthday);
			if (Cache.personalInfo.sex != null) {
				// A cached sex of 1 selects man; any other number selects woman, matching the 1/2
				// values the save button sends.
				int value = Integer.valueOf(Cache.personalInfo.sex);
				if (value == 1) {
					man.setChecked(true);
					man.setButtonDrawable(R.drawable.checked);
					woman.setButtonDrawable(R.drawable.nocheck);
				} else {
					woman.setChecked(true);
					woman.setButtonDrawable(R.drawable.checked);
					man.setButtonDrawable(R.drawable.nocheck);
				}
			}
			if (Cache.personalInfo.bitmap_touxiang != null){
				touxiang.setImageBitmap(Cache.personalInfo.bitmap_touxiang);
			}
		}
		// The touch listener opens the date picker for birthday; see onTouch.
		birthday.setOnTouchListener(this);
		back.setOnClickListener(this);
		touxiang.setOnClickListener(this);
		birthday.setOnClickListener(this);
		email.setOnClickListener(this);
		selfsign.setOnClickListener(this);
		save.setOnClickListener(this);
		radiGroup.setOnCheckedChangeListener(this);
	}

	public void findView() {
		touxiang = (ImageView) findViewById(R.id.edit_touxiang);// 图像框
		man = (RadioButton) findViewById(R.id.update_man);// 男
		woman = (RadioButton) findViewById(R.id.update_woman);// 女
		birthday = (EditText) findViewById(R.id.update_birthday);// 生日
		email = (EditText) findViewById(R.id.update_email);// "邮箱"修改框
		selfsign = (EditText) findViewById(R.id.update_selfsign);// 个性签名
		radiGroup = (RadioGroup) findViewById(R.id.update_radio_group);// 性别单选组
		username = (TextView) findViewById(R.id.update_username);// 用户名文本框
		save = (Button) findViewById(R.id.update_save);// 保存
		back = (Button) findViewById(R.id.back);// 后退
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// needLoad is true only after a save sent something, so PersonalActivity is reopened
			// only when its data may have changed.
			if(needLoad){
				Intent intent = new Intent(this, PersonalActivity.class);
				intent.putExtra("username", username.getText().toString());
				startActivity(intent);
			}			
			finish();
			break;
		case R.id.edit_touxiang:
			// 打开选择图片对话框
			AlertDialog dialog=new AlertDialog.Builder(UpdateInfoActivity.this).setTitle("选择")
					.setItems(new String[]{"图库","拍照"},new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 1 is the camera; its result arrives under re_camera with only a
							// small bitmap in the extras.
							if(which==1){
								Toast.makeText(UpdateInfoActivity.this,"请尽量采用系统相机！如使用其它相机,请把自动存盘取消！",Toast.LENGTH_LONG).show();
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);					
								startActivityForResult(intent,re_camera);
							}
							if(which==0){
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);// ACTION_GET_CONTENT
								// These extras ask the picker for a square crop written straight
								// into tempFile; onActivityResult also copes with pickers that
								// ignore them.
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);// 裁剪框比例
								intent.putExtra("aspectY", 1);
								intent.putExtra("output", Uri.fromFile(tempFile));
								intent.putExtra("outputFormat", "JPEG");// 图片格式
								startActivityForResult(intent, re_photo);
							}
						}
					}).create();
			dialog.show();
			break;
		case R.id.update_save:
			String temp_email, temp_sign, temp_born;
			int temp_sex = 1;
			temp_email = email.getText().toString();
			// 判断格式
			Pattern p = Pattern
					.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"); // 正则表达式
			// Example: "a.b@x-y.com" matches (word part "a", group ".b", host "x", group "-y",
			// ending ".com"). An empty field fails because at least one word character is needed
			// before the @, so the email can never be cleared.
			if (!(p.matcher(temp_email).matches())) {
				showToast("邮箱格式不正确", false);
				break;
			}
			temp_born = birthday.getText().toString();
			temp_sign = selfsign.getText().toString();
			// Sex is sent as "1" for man and "2" for woman and compared as text with the cached
			// value.
			if (woman.isChecked())
				temp_sex = 2;
			// Both tasks are started on every save, even with nothing changed, because the handler
			// waits for exactly two messages.
			addProgressDialog();
			new MyThread(temp_email, temp_born, temp_sign, temp_sex + "").start();
			new Thread(r_update).start();
			break;
		}

	}

	/*
	 * 接受选择图片后的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 提取保存在SD卡上的图片
		if (requestCode == re_photo && resultCode == RESULT_OK) {
			Bitmap bitmapTemp = null;
			// A picker that ignores the crop and output extras hands back only the picture's
			// address; tempFile then holds nothing or an earlier picture.
			if (data != null && data.getData() != null) {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmapTemp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				bitmapTemp = BitmapFactory.decodeFile(tempFile
						.getAbsolutePath());
			}
			// Whatever the source, the image is scaled to 80x80 and written back over tempFile, so
			// the upload always sends the scaled picture, not the full-size one.
			bitmapTemp=BitmapManager.getBitmapScale(bitmapTemp,80,80);
			touxiang.setImageBitmap(bitmapTemp);
			// 修改原图像
		    try {
		    	// The false flag truncates the file, so an earlier picture is fully replaced.
		    	FileOutputStream fos=new FileOutputStream(tempFile, false);
				bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100,fos);
				fos.close();
			} catch (IOException e) {
				System.out.println("file not found exception!");
				e.printStackTrace();
			}
		    this.isNewPhoto=true;
		}
		// 提取摄像机带回的原始图片
		if (requestCode == re_camera && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// Without an output extra, the camera returns its picture as a small bitmap under the
			// "data" key; that bitmap is scaled and saved the same way as a gallery pick.
			Bitmap bm = (Bitmap) extras.get("data");
			bm=BitmapManager.getBitmapScale(bm,80,80);
			touxiang.setImageBitmap(bm);
			// 修改照片
		    try {
		    	FileOutputStream fos=new FileOutputStream(tempFile, false);
				bm.compress(Bitmap.CompressFormat.JPEG, 100,fos);
				fos.close();
			} catch (IOException e) {
				System.out.println("file not found exception!");
				e.printStackTrace();
			}
		    this.isNewPhoto=true;
		}
	}

	/**
	 * Avatar half of the save. When no new picture is pending it still posts MSG_NO_UPDATE, so the
	 * handler's count of two is reached.
	 */
	Runnable r_update = new Runnable() {
		@Override
		public void run() {
			if(isNewPhoto){
				//用来上传以修改头像
				Map<String,String> params=new HashMap<String,String>();
				params.put("uid", str_username);
				params.put("pwd", passward); 
				Map<String,File> files=new HashMap<String,File>();
				// The multipart field name "pic" and the uid/pwd fields are what
				// URLData.updateTouxiang is sent.
				files.put("pic", tempFile); 
				String value = null;
				try {
				     value=NetUtils.post(URLData.updateTouxiang, params, files); 
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				Message message = new Message();
				message.obj = value;
				message.what = MSG_AVATAR_UPLOADED;
				needLoad=true;
				myHandler.sendMessage(message);
			}else{
				myHandler.sendEmptyMessage(MSG_NO_UPDATE);
			}
		}
		
	};

	/*
	 * 上传修改过的个人信息，结果通过myHandler返回
	 */
	class MyThread extends Thread {
		String temp_email;
		String temp_born;
		String temp_sign;
		String temp_sex;

		public MyThread(String temp_email, String temp_born, String temp_sign,
				String temp_sex) {
			super();
			this.temp_email = temp_email;
			this.temp_born = temp_born;
			this.temp_sign = temp_sign;
			this.temp_sex = temp_sex;
		}

		@Override
		public void run() {
			// A field stays null when it equals the cached value, and updateInfo leaves null
			// fields out of the request. With no cache at all, every field stays null and nothing
			// is sent.
			String changedEmail = null, changedSex = null, changedBorn = null, changedSign = null;
			if (Cache.personalInfo != null) {
				// 单独判断每一项，检查修改了那些信息
				if (temp_email.equals(Cache.personalInfo.email))
					changedEmail = null;
				else
					changedEmail = temp_email;
				if (temp_sex.equals(Cache.personalInfo.sex))
					changedSex = null;
				else
					changedSex = temp_sex;

				if (temp_born.equals(Cache.personalInfo.birthday))
					changedBorn = null;
				else
					changedBorn = temp_born;
				if (temp_sign.equals(Cache.personalInfo.selfsign))
					changedSign = null;
				else
					changedSign = temp_sign;
			}
			// Nothing changed: report MSG_NO_UPDATE so the handler still counts this task as done.
			if (changedEmail == null && changedSex == null
					&& changedBorn == null && changedSign == null) {
				myHandler.sendEmptyMessage(MSG_NO_UPDATE);
			} else {
				// 网络上传，只进行修改的信息的上传
				needLoad=true;
				// The uid is read from the username TextView, which onCreate filled from the
				// cache, not from str_username.
				String value = updateInfo(username.getText().toString(),
						passward, changedEmail, changedSex, changedBorn,
						changedSign);
				// The cache takes the new values only once the server has them, so a failed save
				// is sent again on the next try.
				if ("1".equals(value)) {
					if (changedEmail != null) Cache.personalInfo.email = changedEmail;
					if (changedSex != null) Cache.personalInfo.sex = changedSex;
					if (changedBorn != null) Cache.personalInfo.birthday = changedBorn;
					if (changedSign != null) Cache.personalInfo.selfsign = changedSign;
				}
				Message message = new Message();
				message.obj = value;
				message.what = MSG_INFO_UPDATED;
				myHandler.sendMessage(message);
			}
		}
	}

	/*
	 * 上传新的个人信息，返回服务器的responsecode，有错误时为null
	 */
	public static String updateInfo(String userid, String password,
			String email, String sex, String birthday, String selfSign) {
		// Returns the server's "responsecode" text, or null when the URL, the connection, the read
		// or the JSON parse fails.
		String value = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(URLData.updateInfo);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);// 设置链接的超时时间
			conn.setReadTimeout(10000);// 设置读数据的超时时间
			conn.setRequestMethod("POST");// 设置post方式
			conn.setUseCaches(false);// 不设置缓存
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			// 写入文本参数
			StringBuffer content = new StringBuffer();// 文本参数
			// uid and pwd are always sent. Each optional field is appended only when non-null,
			// e.g. "uid=tom&pwd=x&sex=2&born=1990-1-5". sex and born are appended unencoded, while
			// email and sign are URL-encoded.
			content.append("uid=" + URLEncoder.encode(userid, "utf-8")
					+ "&pwd=" + URLEncoder.encode(password, "utf-8"));// 两个必要参数
			if (sex != null)
				content.append("&sex=" + sex);
			if (email != null)
				content.append("&email=" + URLEncoder.encode(email, "utf-8"));
			if (birthday != null)
				content.append("&born=" + birthday);
			if (selfSign != null)
				content.append("&sign=" + URLEncoder.encode(selfSign, "utf-8"));
			// 写入信息
			out.writeBytes(content.toString());
			// 刷新
			out.flush();
			out.close();

			// 取回数据
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) 
				sb.append(line);
			// The whole reply must be a single JSON object that has a "responsecode" key;
			// otherwise JSONException leaves value null.
			JSONObject result = new JSONObject(sb.toString());
			value = result.getString("responsecode");
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// disconnect runs whether or not the request succeeded, after the output stream has
			// been closed and the reader (on success) as well.
			if (conn != null)
				conn.disconnect();// 断开连接
		}
		return value;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio buttons use custom drawables, so the checked and unchecked images are swapped
		// by hand whenever the selection changes.
		if (checkedId == R.id.update_man) {
			man.setButtonDrawable(R.drawable.checked);
			woman.setButtonDrawable(R.drawable.nocheck);
		} else {
			woman.setButtonDrawable(R.drawable.checked);
			man.setButtonDrawable(R.drawable.nocheck);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only the press starts the picker, so one tap opens one dialog rather than one per move
		// or release event.
		if(action==MotionEvent.ACTION_DOWN){
			switch(v.getId()){
	    	case R.id.update_birthday:
						// The picker opens on today's date, not on the birthday already in the
						// field.
						final Calendar c = Calendar.getInstance(); // 创建日历
						int year = c.get(Calendar.YEAR); //  当前年
						int month = c.get(Calendar.MONTH); // 当前月（从0开始）
						int day = c.get(Calendar.DATE); //  天数
						final DatePickerDialog dialog = new DatePickerDialog(this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year,
											int monthOfYear, int dayOfMonth) {
										StringBuffer sb = new StringBuffer();
										// The month from the picker counts from 0, so 1 is added;
										// no zero padding, e.g. year 1990, month 0, day 5 becomes
										// "1990-1-5".
										sb.append(year+"-").append(monthOfYear + 1).append("-").append(dayOfMonth);
										birthday.setText(sb.toString());
									}} , year, month, day);
						dialog.setTitle("请输入你的生日：");
						dialog.show();
						break;
	    	}
		}
		// Returning true consumes every touch on the birthday field, so the EditText's own touch
		// handling does not run and the date comes from the picker.
		return true;
	}

}
