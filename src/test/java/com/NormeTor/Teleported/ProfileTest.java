/*
 * Tests the profile screen, its edit screen and the works list against the test server. Profiles
 * open with a "username" extra. Own and other profiles differ in which buttons show. The edit
 * screen is seeded from Cache.personalInfo and saves through the server, including the avatar
 * picked from a gallery result. The works tests page through uploads the same way the messages
 * list does. They also restart the server to show that a failed page is requested again.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.util.HttpGetImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jiepai.JiepaiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, its edit, and works. */
public class ProfileTest extends Host {

	/**
	 * Opens any profile-related activity with the "username" extra that these screens take.
	 */
	static <T extends Activity> T openFor(Class<T> type, String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("username", uid);
		return open(type, intent);
	}

	@Test
	public void ownProfileShowsInfoLevelAndNewMessages() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		upload("alice", "secret1", "photo");
		post("statuses/comment.php", "uid=bob1&pwd=secret1&pid=1&content=hi");
		post("statuses/comment.php", "uid=bob1&pwd=secret1&pid=1&content=again");
		signIn("alice", "secret1");
		PersonalActivity me = openFor(PersonalActivity.class, "alice");
		waitUntil(() -> "alice".equals(text(me, R.id.personal_username)));
		assertEquals("男", text(me, R.id.personal_sex));
		assertEquals("alice@mail.com", text(me, R.id.personal_email));
		assertEquals("2000-1-1", text(me, R.id.personal_birthday));
		ImageView called = me.findViewById(R.id.personal_called);
		assertEquals(R.drawable.called1, shadowOf(called.getDrawable()).getCreatedFromResId());
		waitUntil(() -> "10/100".equals(text(me, R.id.mytext)));
		// The progress bar holds the same value as the first number of the level text, 10.
		assertEquals(10, ((ProgressBar) me.findViewById(R.id.mybar)).getProgress());
		// the message button gets the count drawn on it
		waitUntil(() -> shadowOf(me.findViewById(R.id.message).getBackground()).getCreatedFromResId() != R.drawable.message_up);
		click(me, R.id.message);
		assertEquals("alice", waitNext(NewMessageActivity.class).getStringExtra("username"));
		click(me, R.id.mywork);
		assertEquals("alice", waitNext(WorksActivity.class).getStringExtra("username"));
		click(me, R.id.edit);
		waitNext(UpdateInfoActivity.class);
	}

	@Test
	public void othersProfileHidesEditAndOwnWithoutMessagesSaysSo() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		signIn("alice", "secret1");
		PersonalActivity other = openFor(PersonalActivity.class, "bob1");
		waitUntil(() -> "bob1".equals(text(other, R.id.personal_username)));
		// On another user's profile the edit and message buttons are GONE, while works still opens
		// for that user.
		assertEquals(View.GONE, other.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.message).getVisibility());
		click(other, R.id.mywork);
		assertEquals("bob1", waitNext(WorksActivity.class).getStringExtra("username"));

		PersonalActivity me = openFor(PersonalActivity.class, "alice");
		waitUntil(() -> "alice".equals(text(me, R.id.personal_username)));
		click(me, R.id.message);
		// On the user's own profile with no comments, the message button shows a toast instead of
		// opening the list.
		assertEquals("暂无新留言!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editSendsOnlyChangedFieldsAndTheNewAvatar() throws Exception {
		register("alice", "secret1");
		signIn("alice", "secret1");
		// The edit screen fills its fields from Cache.personalInfo, so the cache must be set
		// before the screen opens.
		Cache.personalInfo = PersonalActivity.getUserinfo("alice");
		UpdateInfoActivity edit = open(UpdateInfoActivity.class);
		assertEquals("alice@mail.com", text(edit, R.id.update_email));
		// the e-mail changes on the server meanwhile; the app leaves it alone, as it did not change here
		post("user/edit.php", "uid=alice&pwd=secret1&email=new%40mail.com");

		// Item 0 of the avatar dialog starts ACTION_GET_CONTENT. The result carries no data, so
		// the app takes the 200x160 JPEG written to /sdcard/teleported_temp.jpg.
		click(edit, R.id.edit_touxiang);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		Intent gallery = startedForResult(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		jpeg("/sdcard/teleported_temp.jpg", 200, 160);
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent());

		type(edit, R.id.update_selfsign, "你好");
		click(edit, R.id.update_woman);
		click(edit, R.id.update_save);
		assertEquals("alice", waitNext(PersonalActivity.class).getStringExtra("username"));
		assertTrue(ShadowToast.showedToast("个人信息修改成功！"));
		assertTrue(ShadowToast.showedToast("头像上传成功！"));
		assertEquals("你好", PersonalActivity.getUserinfo("alice").selfsign);
		assertEquals("2", PersonalActivity.getUserinfo("alice").sex);
		// The server-side e-mail survives the save, which shows that only the changed self-sign
		// and sex were sent.
		assertEquals("new@mail.com", PersonalActivity.getUserinfo("alice").email);
		String header = PersonalActivity.getUserinfo("alice").touxiangUrl;
		// The uploaded avatar comes back 80 pixels wide from the 200-pixel source.
		assertEquals(80, HttpGetImage.getBitmapByNet(header).getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels through the scaling
	public void aRefusedEditIsSentAgainAndAGalleryAddressGivesItsPicture() throws Exception {
		register("alice", "secret1");
		// A wrong password makes the save fail with a toast, yet the screen still returns to the
		// profile.
		signIn("alice", "wrong1");
		Cache.personalInfo = PersonalActivity.getUserinfo("alice");
		UpdateInfoActivity edit = open(UpdateInfoActivity.class);
		type(edit, R.id.update_selfsign, "你好");
		click(edit, R.id.update_save);
		waitToast("修改失败，请检查网络后重试！");
		waitNext(PersonalActivity.class);

		signIn("alice", "secret1");
		UpdateInfoActivity again = open(UpdateInfoActivity.class);
		type(again, R.id.update_selfsign, "你好");
		// a gallery that keeps to no crop extras answers with the picture's address alone
		jpeg("/sdcard/teleported_temp.jpg", 200, 160); // an earlier picture left behind
		// A red 50x50 JPEG is served for the content URI. Because this result carries that URI,
		// the avatar must come from it and not from the older temp file. The pixel at (40,40) of
		// the stored avatar must read strongly red with little blue.
		Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(again.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes.toByteArray()));
		click(again, R.id.edit_touxiang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(again).receiveResult(startedForResult(again), Activity.RESULT_OK, new Intent().setData(picked));
		click(again, R.id.update_save);
		waitNext(PersonalActivity.class);
		assertEquals("你好", PersonalActivity.getUserinfo("alice").selfsign);
		int pixel = HttpGetImage.getBitmapByNet(PersonalActivity.getUserinfo("alice").touxiangUrl).getPixel(40, 40);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
	}

	@Test
	public void editChecksTheEmail() throws Exception {
		register("alice", "secret1");
		signIn("alice", "secret1");
		Cache.personalInfo = PersonalActivity.getUserinfo("alice");
		UpdateInfoActivity edit = open(UpdateInfoActivity.class);
		// "a@b" is rejected by the format check. The spaced address passes and is stored exactly
		// as typed, spaces included.
		type(edit, R.id.update_email, "a@b");
		click(edit, R.id.update_save);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.update_email, " a.b@x-y.com ");
		click(edit, R.id.update_save);
		waitNext(PersonalActivity.class);
		assertEquals(" a.b@x-y.com ", PersonalActivity.getUserinfo("alice").email);
	}

	@Test
	public void worksListPagesThumbnailsAndOpensAPhoto() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		// Twelve uploads: the first page is 10 rows plus the footer (11), newest first, so row 0
		// is "photo 12". Page two gives 13, and drawing row 11 removes the footer. Clicking row 0
		// opens photo id 12.
		for (int i = 1; i <= 12; i++) {
			upload("alice", "secret1", "photo " + i);
		}
		WorksActivity works = openFor(WorksActivity.class, "alice");
		ListView list = works.findViewById(R.id.works_list);
		waitUntil(() -> list.getChildCount() > 0);
		assertEquals(11, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("photo 12", text(first, R.id.works_desc));
		waitUntil(() -> ((ImageView) first.findViewById(R.id.worksimg)).getDrawable() != null);
		list.getAdapter().getView(9, null, list);
		waitUntil(() -> list.getCount() == 13);
		list.getAdapter().getView(11, null, list);
		assertEquals(0, list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		assertEquals(12L, waitNext(PhotoDetailActivity.class).getLongExtra("id", 0));

		WorksActivity none = openFor(WorksActivity.class, "bob1");
		// A user with no uploads gets the nodata view instead of rows.
		waitUntil(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
	}

	/**
	 * Ids run from 1 to count in upload order. The helper is called again after a restart to
	 * rebuild the same data.
	 */
	static void photos(int count) throws Exception {
		register("alice", "secret1");
		for (int i = 1; i <= count; i++) {
			upload("alice", "secret1", "photo " + i);
		}
	}

	@Test
	public void worksAddEachPageOnceOnTheMainThreadAndAskAgainForAFailedOne() throws Exception {
		photos(25);
		WorksActivity works = openFor(WorksActivity.class, "alice");
		ListView list = works.findViewById(R.id.works_list);
		waitUntil(() -> list.getChildCount() > 0);
		// Clicking the loading footer at position 10 must start no activity.
		list.performItemClick(null, 10, 0); // the loading footer
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		showLastRowTwice(list);
		reusedRowKeepsItsPicture(list, 1, 15, row -> picture(row, R.id.worksimg));

		// A page requested while the server is down is asked for again after the restart. The list
		// ends with 25 rows plus the footer, or 26.
		server.stop();
		list.getAdapter().getView(19, null, list);
		awaitWorkers();
		waitUntil(Host::workersDone);
		server = new JiepaiServer(port);
		photos(25);
		list.getAdapter().getView(19, null, list);
		waitUntil(() -> list.getAdapter().getCount() == 26);
	}
}
