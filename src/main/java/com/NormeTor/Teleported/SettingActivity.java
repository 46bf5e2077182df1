/*
 * Shows the settings list and keeps a binding flag, isbind, in the normetor_weibo preferences.
 * onResume reads the flag every time the screen is shown and sets the second row's label to match.
 * Tapping that row either clears the flag locally or fetches an OAuth request token. The token is
 * stored in WeiboConstant statics, and the authorization URL is opened through an ACTION_VIEW
 * intent before this activity finishes. The other rows open FindFriendActivity or AboutActivity,
 * and back just finishes.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.view.CommonData;

import zendetec.Weibo;
import zendetec.WeiboConstant;
import zendetec.WeiboException;
import zendetec.http.RequestToken;

/*** 设置页面，包括找朋友、绑定新浪微博和关于，绑定成功后按钮显示解除绑定 */

public class SettingActivity extends CommonActivity implements
		View.OnClickListener {

	private Button back;
	private TextView findFriend, bindWeibo, about;
	private Boolean isBind = false;  //如果为false则表示没有绑定，那么就需要进行绑定
	private SharedPreferences str_bind_per = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findView();
		back.setOnClickListener(this);
		findFriend.setOnClickListener(this);
		bindWeibo.setOnClickListener(this);
		about.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		str_bind_per = getSharedPreferences("normetor_weibo", MODE_PRIVATE);
		// The stored value 1 means bound; any other value leaves isBind unchanged.
		if (str_bind_per.getInt("isbind", 0) == 1) // 1代表绑定，0代表没有绑定
			isBind = true;
		findFriend.setText("找朋友");
		if (isBind)
			bindWeibo.setText("解除新浪微博绑定");
		else
			bindWeibo.setText("绑定新浪微博");
		about.setText("关于");
	}

	@Override
	public void findView() {
		back = (Button) findViewById(R.id.back);
		findFriend = (TextView) findViewById(R.id.settings1);
		bindWeibo = (TextView) findViewById(R.id.settings2);
		about = (TextView) findViewById(R.id.settings3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings1:
			// 打开找朋友界面
			Intent intent = new Intent(this, FindFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.settings2: // 绑定或者解除新浪微博
			// Unbinding only resets the label, the field and the stored flag; no network call is
			// made.
			if (isBind == true) {
				// 打开解除绑定的操作
				bindWeibo.setText("绑定新浪微博");
				isBind = false;
				SharedPreferences.Editor editor = str_bind_per.edit();
				editor.putInt("isbind", 0);
				editor.commit();
			} else {
				// 打开绑定的页面
				CommonData.intent_fromwhere = 1;   //从设置中的绑定页面跳转过来的
				addProgressDialog();
				Weibo weibo = new Weibo();
				RequestToken requestToken;
				try {
					requestToken = weibo
							.getOAuthRequestToken("zendetec://normetorAfterbind");
					WeiboConstant.requestTokenBean = requestToken;
					WeiboConstant.requestToken = requestToken.getToken();

					// 打开授权页面
					String token_url = requestToken.getAuthenticationURL()
							+ "&display=mobile";
					Uri uri = Uri.parse(token_url);
					Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent3);
					// Settings closes once the browser intent is launched.
					finish();
				} catch (WeiboException e) {
					e.printStackTrace();
					showToast("网络错误,请检查网络！", false);
				} finally {
					// The progress dialog is dismissed both after the browser launches and after a
					// WeiboException.
					dissProgressDialog();
				}
			}
			break;
		case R.id.settings3:
			// 点击关于，打开关于页面
			Intent intent_about = new Intent(this, AboutActivity.class);
			startActivity(intent_about);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
