/*
 * Covers the photo page against the test server: the picture and owner, the comments list, posting
 * comments and replies, and praise. Seed data goes straight to the server before the page opens.
 * Each assertion then polls until the background loads have filled the views. openPhoto is shared
 * with SettingsTest, and zanWidth reads the praise icon's state from its bitmap.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.view.CommonData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Photo page: picture, owner, comments, replies and praise. */
public class PhotoDetailTest extends Host {

	/**
	 * Passes the photo id as a long "id" extra, which is the form the page reads.
	 */
	static PhotoDetailActivity openPhoto(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class);
		intent.putExtra("id", id);
		return open(PhotoDetailActivity.class, intent);
	}

	/**
	 * Praise state is compared through the width of the zan bitmap, so a wider bitmap after a
	 * click means the praised icon is showing.
	 */
	static int zanWidth(PhotoDetailActivity page) {
		return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.zan)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void photoPageShowsPictureOwnerAndCommentsAndTakesNewOnes() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		upload("alice", "secret1", "街拍");
		post("statuses/comment.php", "uid=bob1&pwd=secret1&pid=1&content=nice");
		post("statuses/comment.php", "uid=alice&pwd=secret1&pid=1&content=thanks");
		signIn("bob1", "secret1");
		// Cache.personalInfo must hold the signed-in user before commenting, because the page adds
		// the comment's points to it; here jifen is expected to be 4 after the +2.
		Cache.personalInfo = PersonalActivity.getUserinfo("bob1");
		PhotoDetailActivity page = openPhoto(1);
		waitUntil(() -> "街拍".equals(text(page, R.id.graphy_desc)));
		assertEquals("alice", text(page, R.id.username));
		ImageView picture = page.findViewById(R.id.photo_detail);
		waitUntil(() -> picture.getDrawable() != null);
		// Photo 1 is downloaded to temp/1.jpg, the same naming the main screen uses.
		assertEquals("/sdcard/teleported/temp/1.jpg", CommonData.sd_path);
		ListView comments = page.findViewById(R.id.list_comment);
		// Comments are listed newest first, each user id followed by a colon.
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("alice:", text(newest, R.id.comment_uid));
		assertEquals("thanks", text(newest, R.id.comment_desc));
		assertEquals("nice", text(comments.getAdapter().getView(1, null, comments), R.id.comment_desc));

		click(page, R.id.graph_upload);
		assertEquals("你还没有输入任何评论！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.photo_speak, "好看");
		click(page, R.id.graph_upload);
		waitToast("评论成功+2分！");
		assertEquals("+2", text(page, R.id.add_jifen));
		assertEquals(4, Cache.personalInfo.jifen);
		assertEquals("好看", text(comments.getAdapter().getView(0, null, comments), R.id.comment_desc));

		// a reply to alice's comment
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.huifu).performClick();
		// Tapping reply on alice's comment seeds the input with "@alice: ". Sending "@alice: 不客气"
		// comes back with two spaces after the colon, and the later checks match that exact text.
		assertEquals("@alice: ", text(page, R.id.photo_speak));
		type(page, R.id.photo_speak, "@alice: 不客气");
		click(page, R.id.graph_upload);
		waitUntil(() -> text(comments.getAdapter().getView(0, null, comments), R.id.comment_desc).equals("@alice:  不客气"));
		assertEquals("1&3", PersonalActivity.getMessageNum("alice", "secret1"));

		// A freshly opened page reloads all four comments from the server, the reply first.
		PhotoDetailActivity again = openPhoto(1);
		ListView reloaded = again.findViewById(R.id.list_comment);
		waitUntil(() -> reloaded.getAdapter() != null);
		assertEquals(4, reloaded.getAdapter().getCount());
		assertEquals("@alice:  不客气", text(reloaded.getAdapter().getView(0, null, reloaded), R.id.comment_desc));

		click(page, R.id.username);
		assertEquals("alice", waitNext(PersonalActivity.class).getStringExtra("username"));
		click(page, R.id.photo_detail);
		assertEquals("街拍", waitNext(ImageZoomActivity.class).getStringExtra("text"));
	}

	@Test
	public void praiseCountsOnceAPerson() throws Exception {
		register("alice", "secret1");
		upload("alice", "secret1", "photo");
		signIn("alice", "secret1");
		PhotoDetailActivity page = openPhoto(1);
		// Waiting for the click listener means the praise state has loaded before the width
		// baseline is taken.
		waitUntil(() -> page.findViewById(R.id.zan).hasOnClickListeners());
		int none = zanWidth(page);
		click(page, R.id.zan);
		waitUntil(() -> zanWidth(page) > none);
		click(page, R.id.zan);
		// A second praise by the same user is refused with a toast, and the icon keeps its praised
		// width.
		waitToast("你已经赞过这张图片了！");
		assertTrue(zanWidth(page) > none);
	}
}
