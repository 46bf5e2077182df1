/*
 * Shows a dialog for posting a comment on a picture. onCreate loads the saved username and
 * password from "MAIN" preferences and the target pid and uid from intent extras, then widens the
 * window to 90% of the screen. The answer button shows a progress dialog and starts MyThread.
 * MyThread calls uploadComment, which POSTs a form to URLData.comment and returns the JSON
 * "responsecode" string. The thread passes that string to myHandler on the UI thread, which closes
 * the progress dialog and shows a toast for success, failure, network error or timeout.
 */
package com.NormeTor.Teleported;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Dialog活动界面     
 * 用于发表评论
 */
public class DialogActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Credentials default to the empty string when nothing is saved. They are then sent as empty
	 * values, because uploadComment rejects only null.
	 */
	private String myUid, myPwd;
	private long pid;
	private String uid;
	
	private EditText edit;
	private Button ok;
	private Button cancle;

	private static final int commentResultMessage = 1;
	private static final int timeout = 2;
	
	/**消息处理器*/
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case timeout:
				dissProgressDialog();
				showToast("连接超时！", false);
				break;	
			case commentResultMessage:
				dissProgressDialog();
				// A null result covers both a rejected input in uploadComment and a response that
				// could not be parsed as JSON.
				if(msg.obj == null){
					showToast("网络错误！", false);
				}else{
					int responsecode = Integer.valueOf((String)msg.obj);
					// Only the code 1 counts as success and closes the dialog. Any other number
					// keeps it open so the text can be sent again.
					if(responsecode == 1){
						showToast("评论成功！", false);
						finish();
					}else{
						showToast("评论失败！", false);
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		
		SharedPreferences perferences = getSharedPreferences(
				"MAIN", MODE_PRIVATE);
		myUid = perferences.getString("username", "");
		myPwd = perferences.getString("passward", "");
		Bundle b = getIntent().getExtras();
		// Bundle.getLong gives 0 when "pid" is missing. uid may be null, in which case the reto
		// field is left out of the request.
		pid = b.getLong("pid");
		uid = b.getString("uid");
		
		findView();
		/** 使对话框宽度为屏幕的90% **/
		WindowManager m = getWindowManager();         
		Window dialogWindow = getWindow();      
		dialogWindow.setBackgroundDrawable(null);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		
		// For example, a screen 1080 px wide gives a width of (int)(1080 * 0.9) = 972.
		p.width = (int) (m.getDefaultDisplay().getWidth() * 0.9);    
		dialogWindow.setAttributes(p);
		System.out.println("params.width := "+ p.width + " , params.height := "+ p.height);
		
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	@Override
	public void findView() {
		edit = (EditText) findViewById(R.id.edit_answer);
		cancle = (Button) findViewById(R.id.answer_cancle);
		ok = (Button) findViewById(R.id.answer_answer);
	}
	
	/**
	 * 上传评论
	 */
	public String uploadComment(String uid, String pwd, long picId,
			String _content, String reuid) throws SocketTimeoutException {
		// Returns null without opening a connection, and the handler reports that as a network
		// error.
		if (uid == null || pwd == null || _content == null
				|| _content.length() == 0)
			return null;
		System.out.println("_content := " + _content);
		URL url = null;
		HttpURLConnection conn = null;
		String responsecode = null;
		try {
			url = new URL(URLData.comment);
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
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer data = new StringBuffer();
			// Example body: uid=a&pwd=b&pid=42&content=hi, with &reto=... added only when reuid is
			// not null. Text values are UTF-8 URL-encoded, and picId is written as a plain number.
			data.append("uid=" + URLEncoder.encode(uid, "utf-8") + "&pwd="
					+ URLEncoder.encode(pwd, "utf-8") + "&pid=" + picId
					+ "&content="
					+ URLEncoder.encode(_content, "utf-8")
					+ (reuid != null ? "&reto=" + URLEncoder.encode(reuid, "utf-8") : ""));
			out.writeBytes(data.toString());
			out.flush();
			out.close();

			BufferedReader r = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			StringBuffer strBuf = new StringBuffer();
			String line;

			// Lines are joined with no separators, which is fine for JSON parsing.
			while ((line = r.readLine()) != null) {
				strBuf.append(line);
			}

			JSONObject jso = new JSONObject(strBuf.toString());
			responsecode = jso.getString("responsecode");
			r.close();
		} catch (IOException e) {
			throw new SocketTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is always released here, whether the request succeeds or fails.
			if (conn != null)
				conn.disconnect();
		}
		return responsecode;
	}
	
	/** 上传评论线程 */
	class MyThread extends Thread {
		/**
		 * These values are copied from the activity when the thread is created, so the request
		 * uses the pid, text and uid from the moment of the click.
		 */
		long pid_temp;
		String content_temp;
		String uid_temp;

		public MyThread(long pid_temp, String content_temp, String uid_temp) {
			super();
			this.pid_temp = pid_temp;
			this.content_temp = content_temp;
			this.uid_temp = uid_temp;
		}

		public void run() {
			try {
				String s = uploadComment(myUid, myPwd, pid_temp, content_temp,
						uid_temp);
				Message message = new Message();
				message.what = commentResultMessage;
				message.obj = s;
				myHandler.sendMessage(message);
			} catch (SocketTimeoutException e) {
				myHandler.sendEmptyMessage(timeout);
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_cancle:
			finish();
			break;
		case R.id.answer_answer:
			String strTemp = edit.getText().toString();
			// Empty text shows a toast and never starts a thread, so no progress dialog is left
			// open.
			if(strTemp == null || strTemp.length() == 0){
				showToast("请输入内容！", false);
				break;
			}
			addProgressDialog();
			new MyThread(pid ,strTemp, uid).start();
			break;
		default:
			break;
		}
	}
}
