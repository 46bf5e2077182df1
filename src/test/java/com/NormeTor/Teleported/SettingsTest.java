/*
 * Tests the settings screen, the about screen, and Sina Weibo binding started from settings, the
 * photo page and the upload screen. The app starts an ACTION_VIEW sign-in. followSignIn checks
 * that the manifest routes it back to AftrebindActivity, then opens that activity. The activity
 * saves tokens to shared preferences and returns to the screen recorded in
 * CommonData.intent_fromwhere. After returning, the photo and upload tests repeat their action,
 * which then shares to Weibo.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.NormeTor.Teleported.view.CommonData;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zendetec.WeiboConstant;

/** Settings, Weibo bind and share, about. */
public class SettingsTest extends Host {

	/**
	 * Binding state lives in these preferences: isbind as 1 or 0, plus requesttoken and
	 * accesstoken strings.
	 */
	static SharedPreferences weibo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("normetor_weibo", Context.MODE_PRIVATE);
	}

	/** The browser step: the sign-in page's URL comes back to the app through the manifest. */
	static AftrebindActivity followSignIn() {
		// resolveActivity proves the manifest's intent filter matches the sign-in URL before the
		// callback activity runs on that same intent.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(AftrebindActivity.class.getName(), target.activityInfo.name);
		return open(AftrebindActivity.class, view);
	}

	@Test
	public void settingsLeadToFriendsAndAbout() {
		SettingActivity settings = open(SettingActivity.class);
		assertEquals("找朋友", text(settings, R.id.settings1));
		assertEquals("绑定新浪微博", text(settings, R.id.settings2));
		click(settings, R.id.settings1);
		waitNext(FindFriendActivity.class);
		click(settings, R.id.settings3);
		waitNext(AboutActivity.class);
		AboutActivity about = open(AboutActivity.class);
		ArrayList<View> name = new ArrayList<View>();
		about.getWindow().getDecorView().findViewsWithText(name, "Teleported", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, name.size());
		click(settings, R.id.back);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void bindFromSettingsSavesTokensReturnsAndUnbinds() {
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.settings2);
		// intent_fromwhere records where binding began: 1 from settings, 2 from the photo page, 3
		// from upload. The callback returns to SettingActivity, PhotoDetailActivity or
		// UploadActivity to match.
		assertEquals(1, CommonData.intent_fromwhere);
		AftrebindActivity after = followSignIn();
		waitUntil(() -> "绑定成功,等待跳转！".equals(text(after, R.id.bingstate)));
		assertEquals(1, weibo().getInt("isbind", 0));
		// The saved request token equals WeiboConstant.requestToken, and some access token must
		// have been stored.
		assertEquals(WeiboConstant.requestToken, weibo().getString("requesttoken", ""));
		assertTrue(weibo().getString("accesstoken", "").length() > 0);
		waitNext(SettingActivity.class);

		SettingActivity again = open(SettingActivity.class);
		// Once bound, the second item offers to unbind. Clicking it restores the label and sets
		// isbind to 0 at once.
		assertEquals("解除新浪微博绑定", text(again, R.id.settings2));
		click(again, R.id.settings2);
		assertEquals("绑定新浪微博", text(again, R.id.settings2));
		assertEquals(0, weibo().getInt("isbind", 1));
	}

	@Test
	public void aCallbackWithoutASignInFailsAndGoesBack() {
		CommonData.intent_fromwhere = 1;
		// With requestTokenBean null, the callback cannot complete, so it reports failure, leaves
		// isbind at 0 and still returns to settings because intent_fromwhere is 1.
		WeiboConstant.requestTokenBean = null;
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("zendetec://normetorAfterbind?oauth_token=x&oauth_verifier=y"));
		AftrebindActivity after = open(AftrebindActivity.class, callback);
		waitUntil(() -> "绑定失败,等待跳转！".equals(text(after, R.id.bingstate)));
		assertEquals(0, weibo().getInt("isbind", 0));
		waitNext(SettingActivity.class);
	}

	@Test
	public void photoPageBindsThenSharesItsPictureWithTheComment() throws Exception {
		register("alice", "secret1");
		upload("alice", "secret1", "photo");
		signIn("alice", "secret1");
		PhotoDetailActivity page = PhotoDetailTest.openPhoto(1);
		// The share sends the downloaded picture, so the test waits until it is on disk.
		waitUntil(() -> CommonData.sd_path.endsWith("/1.jpg"));
		type(page, R.id.photo_speak, "分享");
		// Sending a shared comment while unbound asks to bind first. The positive button starts
		// the sign-in with intent_fromwhere set to 2.
		click(page, R.id.checked);
		click(page, R.id.graph_upload);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> CommonData.intent_fromwhere == 2);
		followSignIn();
		Intent back = waitNext(PhotoDetailActivity.class);
		assertEquals(1L, back.getLongExtra("id", 0));

		// Reopened from the returned intent and now bound, the same comment is both shared and
		// posted, and each shows its toast.
		PhotoDetailActivity shared = open(PhotoDetailActivity.class, back);
		waitUntil(() -> CommonData.sd_path.endsWith("/1.jpg"));
		type(shared, R.id.photo_speak, "分享");
		click(shared, R.id.checked);
		click(shared, R.id.graph_upload);
		waitUntil(() -> ShadowToast.showedToast("微博分享成功") && ShadowToast.showedToast("评论成功+2分！"));
	}

	@Test
	public void uploadBindsAndComesBackToTheSamePhoto() throws Exception {
		register("alice", "secret1");
		signIn("alice", "secret1");
		// The place is set by hand because no location is faked in this test.
		CommonData.poi = "116.4-39.9";
		String shot = jpeg("/sdcard/teleported/shot.jpg", 100, 80).getPath();
		UploadActivity upload = UploadTest.openUpload(shot);
		click(upload, R.id.checked);
		click(upload, R.id.desc_upload);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> CommonData.intent_fromwhere == 3);
		followSignIn();
		Intent back = waitNext(UploadActivity.class);
		assertEquals(shot, back.getStringExtra("path"));
		// The return intent keeps the original path and sets fromSina, so the reopened screen can
		// upload the same shot.
		assertTrue(back.getBooleanExtra("fromSina", false));
		UploadActivity again = open(UploadActivity.class, back);
		click(again, R.id.checked);
		click(again, R.id.desc_upload);
		waitUntil(() -> ShadowToast.showedToast("微薄分享成功") && ShadowToast.showedToast("上传成功"));
	}
}
