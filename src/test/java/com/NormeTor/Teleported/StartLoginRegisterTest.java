package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.NormeTor.Teleported.view.CommonData;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register. */
public class StartLoginRegisterTest extends Host {

	@Test
	public void startAnimatesMakesFoldersAndOpensLogin() throws Exception {
		LoadingActivity loading = open(LoadingActivity.class);
		AnimationDrawable frames = (AnimationDrawable) loading.findViewById(R.id.loading_frame).getBackground();
		assertEquals(3, frames.getNumberOfFrames());
		waitNext(LoginActivity.class);
		assertTrue(new File("/sdcard/teleported/temp").isDirectory());
		assertTrue(CommonData.screenWidth > 0 && CommonData.screenHeight > 0);
	}

	@Test
	public void loginFirstOfDayRaisesFiveThenLaterLoginsGoStraightToMain() throws Exception {
		register("alice", "secret1");
		signIn("alice", "secret1");
		LoginActivity login = open(LoginActivity.class);
		assertEquals("alice", text(login, R.id.username));
		assertEquals("secret1", text(login, R.id.passward));
		click(login, R.id.login);
		waitToast("今天第一次登陆，积分+5！");
		assertEquals("+5", text(login.getWindow().getDecorView(), R.id.add_jifen));
		waitNext(ShowMainActivity.class);
		assertEquals(5, PersonalActivity.getUserinfo("alice").jifen);

		click(open(LoginActivity.class), R.id.login);
		waitToast("成功登陆！");
		waitNext(ShowMainActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNoServer() throws Exception {
		register("alice", "secret1");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login);
		assertEquals("用户名为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "alice");
		click(login, R.id.login);
		assertEquals("密码为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.passward, "wrong1");
		click(login, R.id.login);
		waitToast("登陆失败,请确认账号、密码！");
		server.stop();
		click(login, R.id.login);
		waitToast("连接失败，请检查网络！");
	}

	@Test
	public void registerSavesTheUserAndReturnsToLogin() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.reg_username, "bob_2");
		type(reg, R.id.reg_paw, "pass_12");
		type(reg, R.id.reg_surepaw, "pass_12");
		type(reg, R.id.reg_email, "bob@mail.com");
		click(reg, R.id.woman);
		long now = SystemClock.uptimeMillis();
		reg.findViewById(R.id.reg_birthday).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2001, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "2001-5-6".equals(text(reg, R.id.reg_birthday)));
		click(reg, R.id.reg_save);
		waitToast("注册成功，1秒后将自动跳转");
		waitNext(LoginActivity.class);
		SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		assertEquals("bob_2", main.getString("username", ""));
		assertEquals("pass_12", main.getString("passward", ""));
		assertEquals("2", PersonalActivity.getUserinfo("bob_2").sex);
		assertEquals("2001-5-6", PersonalActivity.getUserinfo("bob_2").birthday);
	}

	@Test
	public void registerChecksEachFieldAndRefusesATakenName() throws Exception {
		register("taken", "secret1");
		String[][] cases = {
				{ "", "secret1", "secret1", "", "用户名为空" },
				{ "abc", "secret1", "secret1", "", "用户名长度不能小于4位，也不能大于15位" },
				{ "abcdefghijklmnop", "secret1", "secret1", "", "用户名长度不能小于4位，也不能大于15位" },
				{ "ab-cd", "secret1", "secret1", "", "用户名只支持数字、字母和下划线字符组成的字符串" },
				{ "abcd", "", "", "", "密码或确认密码为空" },
				{ "abcd", "12345", "12345", "", "密码不能小于6位，且不能大于15位" },
				{ "abcd", "secret1", "secret2", "", "两次输入的密码不一样" },
				{ "abcd", "secret!", "secret!", "", "密码只支持数字、字母和下划线字符组成的字符串" },
				{ "abcd", "secret1", "secret1", "a@b", "邮箱格式不正确" },
		};
		RegisterActivity reg = open(RegisterActivity.class);
		for (String[] c : cases) {
			type(reg, R.id.reg_username, c[0]);
			type(reg, R.id.reg_paw, c[1]);
			type(reg, R.id.reg_surepaw, c[2]);
			type(reg, R.id.reg_email, c[3]);
			click(reg, R.id.reg_save);
			assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
		}
		type(reg, R.id.reg_username, "taken");
		type(reg, R.id.reg_email, "");
		click(reg, R.id.reg_save);
		waitToast("该账号已经存在");
	}
}
