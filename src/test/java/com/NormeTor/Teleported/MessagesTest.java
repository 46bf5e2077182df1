/*
 * Exercises the new-messages list and the reply screen against the test server. Comments are
 * posted straight to statuses/comment.php so that the list has pages to fetch. Drawing the last
 * row of a page through the adapter asks for the next page. Clicking a row shows a choice dialog
 * that leads to DialogActivity or PhotoDetailActivity. The last test stops and restarts the server
 * to show that a failed page is asked for again rather than skipped. comments() rebuilds the same
 * data on the new server.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import jiepai.JiepaiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, and replies to them. */
public class MessagesTest extends Host {

	@Test
	public void messagesListCommentsAndRepliesPagedAndLeadToReplyOrPhoto() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		register("carol", "secret1");
		upload("alice", "secret1", "photo");
		// Eleven comments plus carol's reply make twelve messages. ListView counts its footer, so
		// the first page of ten gives 11. The second page gives 13 (12 rows plus the footer), and
		// drawing row 11 then removes the footer.
		for (int i = 1; i <= 11; i++) {
			post("statuses/comment.php", "uid=bob1&pwd=secret1&pid=1&content=comment" + i);
		}
		// The reply carries reto=bob1, so it is listed first with "@bob1: " prefixed. Its edit
		// line keeps only the first ten characters, "agree with", followed by "...".
		post("statuses/comment.php", "uid=carol&pwd=secret1&pid=1&content=agree+with+you&reto=bob1");
		signIn("alice", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class);
		intent.putExtra("username", "alice");
		NewMessageActivity messages = open(NewMessageActivity.class, intent);
		ListView list = messages.findViewById(R.id.newmessage_list);
		waitUntil(() -> list.getChildCount() > 0);
		assertEquals(11, list.getCount());
		View reply = list.getAdapter().getView(0, null, list);
		assertEquals("carol", text(reply, R.id.message_user));
		assertEquals("@bob1: agree with you", text(reply, R.id.message_message));
		assertEquals("回复carol的评论:\"agree with...\"", text(reply, R.id.message_edit));
		View comment = list.getAdapter().getView(1, null, list);
		assertEquals("comment11", text(comment, R.id.message_message));
		waitUntil(() -> ((ImageView) comment.findViewById(R.id.photo_message)).getDrawable() != null);

		// Row 9, the last of the first page, is the one whose drawing requests page two.
		list.getAdapter().getView(9, null, list);
		waitUntil(() -> list.getCount() == 13);
		list.getAdapter().getView(11, null, list);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("1&0", PersonalActivity.getMessageNum("alice", "secret1"));

		// Row 0 is carol's reply: its first dialog item opens DialogActivity with pid 1 and uid
		// carol. Row 1's second item opens photo 1 for its owner.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toReply = waitNext(DialogActivity.class);
		assertEquals(1L, toReply.getLongExtra("pid", 0));
		assertEquals("carol", toReply.getStringExtra("uid"));
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent toPhoto = waitNext(PhotoDetailActivity.class);
		assertEquals(1L, toPhoto.getLongExtra("id", 0));
		assertEquals("alice", toPhoto.getStringExtra("username"));
	}

	@Test
	public void replySendsTheTextToTheCommenter() throws Exception {
		register("alice", "secret1");
		register("carol", "secret1");
		upload("alice", "secret1", "photo");
		signIn("alice", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		intent.putExtra("pid", 1L);
		intent.putExtra("uid", "carol");
		DialogActivity dialog = open(DialogActivity.class, intent);
		click(dialog, R.id.answer_answer);
		// An empty answer is refused on the spot with a toast.
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edit_answer, "thanks carol");
		click(dialog, R.id.answer_answer);
		waitToast("评论成功！");
		assertTrue(dialog.isFinishing());
		assertEquals("1&1", PersonalActivity.getMessageNum("carol", "secret1"));

		// With the server stopped, sending times out with a toast, and the progress dialog must
		// not be left showing.
		server.stop();
		DialogActivity offline = open(DialogActivity.class, intent);
		type(offline, R.id.edit_answer, "again");
		click(offline, R.id.answer_answer);
		waitToast("连接超时！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 25 comments to alice: the 5 oldest on photo 3, the rest on photos 1 and 2. */
	static void comments() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		for (int pid = 1; pid <= 3; pid++) {
			upload("alice", "secret1", "photo " + pid);
		}
		for (int i = 1; i <= 25; i++) {
			// Comments c1 to c5 go to photo 3. After that, i % 2 + 1 alternates between the other
			// two photos: c6 goes to photo 1 and c7 to photo 2.
			post("statuses/comment.php", "uid=bob1&pwd=secret1&pid=" + (i <= 5 ? 3 : i % 2 + 1) + "&content=c" + i);
		}
	}

	@Test
	public void messagesAddEachPageOnceOnTheMainThreadAndAskAgainForAFailedOne() throws Exception {
		comments();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class);
		intent.putExtra("username", "alice");
		NewMessageActivity messages = open(NewMessageActivity.class, intent);
		ListView list = messages.findViewById(R.id.newmessage_list);
		waitUntil(() -> list.getChildCount() > 0);
		// Clicking the loading footer at position 10 must open no new dialog, so the latest alert
		// dialog stays the same object.
		Object progress = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(null, 10, 0); // the loading footer
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

		showLastRowTwice(list);

		// Drawing row 19 while the server is down fails with a timeout toast. The background
		// workers are awaited before a new server takes the same port, and comments() recreates
		// the 25 comments. Drawing row 19 again then fetches the failed page, which gives 25 rows
		// plus the footer, or 26.
		server.stop();
		list.getAdapter().getView(19, null, list);
		waitToast("连接超时");
		awaitWorkers();
		waitUntil(Host::workersDone);
		server = new JiepaiServer(port);
		comments();
		list.getAdapter().getView(19, null, list);
		waitUntil(() -> list.getAdapter().getCount() == 26);

		reusedRowKeepsItsPicture(list, 1, 22, row -> picture(row, R.id.photo_message));
	}
}
