/*
 * Finishes an OAuth-style binding after the browser callback. onCreate reads the callback URI from
 * the launching intent and starts a background thread. That thread trades the URI's oauth_verifier
 * query parameter for an access token through the request token held in WeiboConstant, then stores
 * the tokens in "normetor_weibo" preferences. It reports to myHandler, which updates the status
 * text and, one second after the attempt ends either way, opens the screen picked by the shared
 * CommonData.intent_fromwhere and closes this one.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.view.CommonData;

import zendetec.Weibo;
import zendetec.WeiboConstant;
import zendetec.WeiboException;
import zendetec.http.AccessToken;

public class AftrebindActivity extends CommonActivity {
	/**
	 * Message codes for myHandler: jumpMessage leaves the screen, while success and fail only
	 * change the status text.
	 */
	private static final int jumpMessage = 2;
	private static final int success = 3;
	private static final int fail = 4;
	Weibo mWeibo = new Weibo();
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case jumpMessage:
				Intent i = null;
				System.out.println("CommonData.intent_fromwhere5 := "
						+ CommonData.intent_fromwhere);
				// Values 1, 2 and 3 pick the next screen; any other value starts nothing, so the
				// activity just finishes.
				if (CommonData.intent_fromwhere == 1) {
					i = new Intent(AftrebindActivity.this,
							SettingActivity.class);

				} else if (CommonData.intent_fromwhere == 2) {
					i = new Intent(AftrebindActivity.this,
							PhotoDetailActivity.class);
					i.putExtra("id", CommonData.pid);
				} else if (CommonData.intent_fromwhere == 3) {
					i = new Intent(AftrebindActivity.this, UploadActivity.class);
					i.putExtra("fromSina", true);
					i.putExtra("path", CommonData.path);
				}
				if (i != null) {
					startActivity(i);
				}
				finish();
				break;
			case success:
				textView.setText("绑定成功,等待跳转！");
				break;
			case fail:
				textView.setText("绑定失败,等待跳转！");
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			AccessToken accessToken;
			try {
				accessToken = WeiboConstant.requestTokenBean
						.getAccessToken(uri
								.getQueryParameter("oauth_verifier"));

				// Success is posted before the preferences are written, so the text can say the
				// binding worked before the commit happens.
				myHandler.sendEmptyMessage(success);
				SharedPreferences perferences = getSharedPreferences(
						"normetor_weibo", MODE_PRIVATE);
				SharedPreferences.Editor editor = perferences.edit();
				editor.putInt("isbind", 1);
				editor.putString("requesttoken", WeiboConstant.requestToken);
				editor.putString("accesstoken", accessToken.getToken());
				editor.putString("tokensecret", accessToken.getTokenSecret());
				editor.commit();
			} catch (NullPointerException e) {
				myHandler.sendEmptyMessage(fail);
				return;
			} catch (WeiboException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(fail);
				return;
			} finally {
				myHandler.sendEmptyMessageDelayed(jumpMessage, 1000);
			}
		}
	};

	private Uri uri = null;
	private TextView textView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afterbind);
		findView();
		textView.setText("绑定中。。。");
		uri = this.getIntent().getData();
		System.out.println("CommonData.intent_fromwhere4 := "
				+ CommonData.intent_fromwhere);
		// uri and textView are set above before the thread starts, because the runnable and the
		// handler read them.
		new Thread(runnable).start();
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public void findView() {
		textView = (TextView) findViewById(R.id.bingstate);
	}
}
