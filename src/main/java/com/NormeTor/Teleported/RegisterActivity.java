/*
 * Handles the sign-up form: it checks the input, sends it to the server off the UI thread, and
 * acts on the server's reply. onClick checks the fields in a fixed order and stops at the first
 * failure with a toast. If all pass, it shows a progress dialog and starts MyThread. MyThread
 * calls registerRequester and hands the response code to myHandler. On code 1 the handler queues a
 * second message one second later; that message saves the entered username and password in the
 * MAIN preferences and opens LoginActivity. onTouch fills the birthday field from a date dialog,
 * and onCheckedChanged swaps the sex radio images.
 */
package com.NormeTor.Teleported;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener{
	
	private EditText username,passward,sure_passward,birthday,email;  //注册界面所需的EditText
	private RadioButton man,woman;   //注册界面所需的RadioButton
	private Button submit,back;
	private RadioGroup group;
	DatePicker dPicker;
	/**
	 * Message codes that tell the server result apart from the delayed jump to login; both go
	 * through the same handler.
	 */
	private static final int resultMessage = 1;
	private static final int forward = 2;
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread even
	 * when MyThread is the sender.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == resultMessage){
				dissProgressDialog();
				String str_value = (String)msg.obj;   //获取返回结果
				// registerRequester returns null whenever it caught an exception, so every failure
				// there shows up as a network error.
				if(str_value == null){
					showToast("网络错误,请检查网络！",false);
				}else{
					// Codes other than -2, -3 and 1 show nothing; the progress dialog is already
					// gone at this point.
					switch(Integer.valueOf(str_value)){
					case -2:
						showToast("注册失败", false);
						break;
					case -3:
						showToast("该账号已经存在", false);
						break;
					case 1:
						showToast("注册成功，1秒后将自动跳转",false);
						// Going through the handler again delays the redirect so the toast can be
						// seen before the activity finishes.
						myHandler.sendEmptyMessageDelayed(forward, 1000);
						break;
					}
				}
			}else if(msg.what == forward){   //注册成功后跳转到登录页面
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				SharedPreferences perferences = getSharedPreferences("MAIN", MODE_PRIVATE);
				SharedPreferences.Editor editor = perferences.edit();
				// Reads the fields as they are when the delayed message runs, not the values
				// captured for the request.
				editor.putString("username", username.getText().toString());
				editor.putString("passward", passward.getText().toString());
				editor.commit();
				startActivity(intent);
				finish();
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.register);
		findView();
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		birthday.setOnTouchListener(this);
		group.setOnCheckedChangeListener(this);
	}

	/*
	 * 绑定相应的控件
	 */
	@Override
	public void findView() {
		username=(EditText)findViewById(R.id.reg_username);
		passward=(EditText)findViewById(R.id.reg_paw);
		sure_passward=(EditText)findViewById(R.id.reg_surepaw);
		birthday=(EditText)findViewById(R.id.reg_birthday);
		email=(EditText)findViewById(R.id.reg_email);
		man=(RadioButton) findViewById(R.id.man);
		woman=(RadioButton) findViewById(R.id.woman);
		submit=(Button)findViewById(R.id.reg_save);
		back=(Button)findViewById(R.id.back);
		group = (RadioGroup)findViewById(R.id.radio_group);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:      //返回按钮
			Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.reg_save:  //添加保存
			//执行注册功能
			//获取相应的注册信息
			String str_user,str_pwd1,str_pwd2,str_birthday,str_email;
			str_user = username.getText().toString();
			str_pwd1 = passward.getText().toString();
			str_pwd2 = sure_passward.getText().toString();
			str_birthday = birthday.getText().toString();
			str_email = email.getText().toString();
			// Each failed check uses break to leave the switch, so no request is sent and no
			// dialog is shown.
			if(str_user==null || str_user.length()==0){
				//用户名为空
				showToast("用户名为空",false);
				break;
			}
			// For example, "abc" (3 characters) is rejected and "abcd" passes.
			if(str_user.length()>15 || str_user.length()<4){
				showToast("用户名长度不能小于4位，也不能大于15位",false);
				break;
			}
			// \w matches ASCII letters, digits and underscore only, and \w* needs the whole string
			// to match.
			if(Pattern.matches("\\w*", str_user) == false){
				showToast("用户名只支持数字、字母和下划线字符组成的字符串",false);
				break;
			}
			//进行密码的判断
			if(str_pwd1 == null || str_pwd2 == null || str_pwd1.length()==0 || str_pwd2.length()==0){
				//密码或确认密码为空
				showToast("密码或确认密码为空",false);
				break;
			}
			// Only the first password's length is checked; the equality check below makes the
			// second the same.
			if(str_pwd1.length()<6 || str_pwd1.length()>15){
				showToast("密码不能小于6位，且不能大于15位",false);
				break;
			}
			if(str_pwd1.equals(str_pwd2) == false){
				showToast("两次输入的密码不一样",false);
				break;
			}
			if(Pattern.matches("\\w*", str_pwd1) == false){
				showToast("密码只支持数字、字母和下划线字符组成的字符串",false);
				break;
			}
			// Email is optional: an empty field skips the pattern. Birthday is never checked.
			if(str_email != null && str_email.length() != 0){
				// Trace of "a.b@x-y.com": \w+ takes "a", the group takes ".b", the domain takes
				// "x" then "-y", and the final part takes ".com". Spaces around the address are
				// allowed.
				if(Pattern.matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$", str_email) == false){
					showToast("邮箱格式不正确",false);
					break;
				}
			}
			// Any state other than man checked, including no choice at all, sends 2.
			int sex = 1;
			if(man.isChecked() == true){
				sex = 1;   //male
			}else{
				sex = 2;   //female
			}
			// The dialog is closed in myHandler when the resultMessage arrives.
			addProgressDialog();
			new MyThread(str_user,str_pwd1,str_email,sex,str_birthday).start();
			break;
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();    //获取事件
		// The dialog opens only on ACTION_DOWN; the method returns true for every event, so all
		// touches on the field are consumed here.
		if(action == MotionEvent.ACTION_DOWN){  //按着时
			switch(v.getId()){
			case R.id.reg_birthday :  //如果按在输入生日的EditText上，则弹出一个时间选择的对话框
				//获取当前的时间
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// The dialog starts on today's date.
				DatePickerDialog dialog_date  = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						StringBuffer sb = new StringBuffer();
						// monthOfYear counts from zero, hence +1. For example, 2000, 0, 5 gives
						// "2000-1-5", without zero padding.
						sb.append(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						birthday.setText(sb.toString());
					}
				}, year, month, day);
				dialog_date.setTitle("请输入你的生日：");
				dialog_date.show();
				break;
			}
		}
		return true;
	}
	
	/**
	 * Holds the checked values so the request runs on a background thread.
	 */
	class MyThread extends Thread{
		String userid;
		String password;
		String email;
		int sex;
		String birthday;
		
		MyThread(String userid,String password,String email,int sex,String birthday){
			this.userid = userid;
			this.password = password;
			this.email = email;
			this.sex = sex;
			this.birthday = birthday;
		}
		@Override
		public void run() {
			String value = registerRequester(userid,password,email,sex,birthday);
			Message message = new Message();
			message.what = resultMessage;
			message.obj = value;
			myHandler.sendMessage(message);
		}
	};
	
	/**
	 * Blocking POST to URLData.register. It returns the JSON "responsecode" string, or null if any
	 * step throws.
	 */
	public static String registerRequester(String userid,String password,String email,int sex,String birthday){
		HttpURLConnection conn = null;
		String value = null;
		try {
			URL url = new URL(URLData.register);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			// sex is sent as a number. Email and birthday are appended whenever they are non-null,
			// so empty form fields are still sent as empty parameters.
			content.append("uid=" + userid+"&pwd="+password+"&sex="+sex);
			if(email != null)
			content.append("&email="+email);
			if(birthday != null)
			content.append("&birthday="+birthday);
			// writeBytes keeps only the low byte of each char. The patterns in onClick keep the
			// user, password and email fields to ASCII.
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// The lines are joined without separators and parsed as one object. If responsecode is
			// missing, getString throws and null is returned.
			JSONObject jsonObject = new JSONObject(sb.toString());
			value = jsonObject.getString("responsecode");
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught exception, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return value;
	}
	
	/***
	 * 切换性别单选按钮的图标
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checkedId other than man is treated as woman.
		if(checkedId == R.id.man){
			man.setButtonDrawable(R.drawable.checked);
			woman.setButtonDrawable(R.drawable.nocheck);
		}else{
			woman.setButtonDrawable(R.drawable.checked);
			man.setButtonDrawable(R.drawable.nocheck);
		}
	}
}
