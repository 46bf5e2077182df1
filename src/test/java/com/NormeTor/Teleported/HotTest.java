/*
 * Exercises the hot rankings screen against the test server. Users and photos are set up through
 * Host, and praises and comments are posted directly. Rankings are picked from the popup opened by
 * the rankby button. The tests check row order and the screens that clicks open. They also check
 * paging by ten with a loading footer, the nodata view, and that old rows stay on screen until a
 * new ranking's rows arrive.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rankings. */
public class HotTest extends Host {

	/**
	 * Reads a row's hot_desc text, which shows the author's name in author rankings and the photo
	 * description in work rankings.
	 */
	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.hot_desc);
	}

	static void pick(HotActivity hot, int ranking) {
		click(hot, R.id.rankby);
		// The ranking list lives in the latest popup window, so the item is clicked there.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ranking).performClick();
	}

	/** Picks a ranking in the popup and waits for its list. */
	static void choose(HotActivity hot, int ranking) {
		ListView list = hot.findViewById(R.id.hot_list);
		Object shown = list.getAdapter();
		pick(hot, ranking);
		// Each new result installs a new adapter, so a changed adapter reference means the ranking
		// has arrived.
		waitUntil(() -> list.getAdapter() != shown);
	}

	@Test
	public void rankingsListAuthorsAndWorksByPraiseAndOpenThem() throws Exception {
		for (String uid : new String[] { "alice", "bob1", "carol" }) {
			register(uid, "secret1");
		}
		upload("alice", "secret1", "alice photo");
		upload("bob1", "secret1", "bob photo");
		// The second photo gets two praises; the first gets one praise and the only comment.
		post("statuses/praise.php", "uid=alice&pwd=secret1&pid=2");
		post("statuses/praise.php", "uid=carol&pwd=secret1&pid=2");
		post("statuses/praise.php", "uid=carol&pwd=secret1&pid=1");
		post("statuses/comment.php", "uid=carol&pwd=secret1&pid=1&content=nice");

		HotActivity hot = open(HotActivity.class);
		ListView list = hot.findViewById(R.id.hot_list);
		// Only the two users with photos appear in the opening author ranking.
		waitUntil(() -> list.getChildCount() == 2);
		// The author of the photo with two praises ranks first.
		assertEquals("bob1", row(list, 0));
		assertEquals("alice", row(list, 1));
		list.performItemClick(null, 0, 0);
		assertEquals("bob1", waitNext(PersonalActivity.class).getStringExtra("username"));

		choose(hot, R.id.work_comm);
		// The only commented photo leads this ranking, and clicking it opens its detail screen
		// with id 1.
		assertEquals("alice photo", row(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals(1L, waitNext(PhotoDetailActivity.class).getLongExtra("id", 0));

		choose(hot, R.id.work_hot);
		// Two praises put the second photo ahead of the first.
		assertEquals("bob photo", row(list, 0));
		assertEquals("alice photo", row(list, 1));

		// by level: alice and bob have 10 points for a photo, carol 2 for a comment
		choose(hot, R.id.author_level);
		assertEquals("carol", row(list, 2));

		Object weekList = list.getAdapter();
		click(hot, R.id.month);
		waitUntil(() -> list.getAdapter() != weekList);
		// The month ranking returns all three users.
		assertEquals(3, list.getAdapter().getCount());
		// The pressed and unpressed backgrounds swap between the month and week buttons.
		assertEquals(R.drawable.month_hotdown, shadowOf(hot.findViewById(R.id.month).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.week_hotup, shadowOf(hot.findViewById(R.id.weak).getBackground()).getCreatedFromResId());
	}

	@Test
	public void rankingsPageOnScrollAndShowNodataWhenEmpty() throws Exception {
		HotActivity empty = open(HotActivity.class);
		// With no data on the server, the nodata view is shown.
		waitUntil(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);

		register("alice", "secret1");
		for (int i = 1; i <= 12; i++) {
			upload("alice", "secret1", "photo " + i);
		}
		HotActivity hot = open(HotActivity.class);
		ListView list = hot.findViewById(R.id.hot_list);
		waitUntil(() -> list.getChildCount() == 1);
		choose(hot, R.id.work_hot);
		// Ten rows from the first page plus the loading footer.
		assertEquals(11, list.getCount());
		assertEquals(1, list.getFooterViewsCount());
		row(list, 9);
		// Showing row 9 fetches the second page: 12 photos plus the footer make 13.
		waitUntil(() -> list.getCount() == 13);
		row(list, 11);
		// Once the last photo row is shown, the footer is gone because nothing more is left to
		// load.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void rankingsKeepTheirRowsUntilTheNextArriveAndAskForEachPageOnce() throws Exception {
		register("alice", "secret1");
		HotActivity hot = open(HotActivity.class);
		ListView list = hot.findViewById(R.id.hot_list);
		// The first load finds nothing; the 25 uploads made after it show up only with the next
		// ranking picked.
		waitUntil(() -> hot.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		for (int i = 1; i <= 25; i++) {
			upload("alice", "secret1", "photo " + i);
		}
		choose(hot, R.id.work_hot);
		choose(hot, R.id.work_comm);
		assertEquals(1, list.getFooterViewsCount());
		// Position 10 is the loading footer, so the click must open no screen.
		list.performItemClick(null, 10, 0); // the loading footer
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		showLastRowTwice(list);
		// The photo sits in the row's background, so the picture is compared by background
		// drawable.
		reusedRowKeepsItsPicture(list, 1, 18, row -> row.findViewById(R.id.hot_img).getBackground());

		// authors picked while photos are shown: the photos stay until the authors come
		pick(hot, R.id.author_hot);
		// Right after the pick, the old photo rows are still shown, newest first.
		assertEquals("photo 25", row(list, 0));
		waitUntil(() -> "alice".equals(row(list, 0)));
	}
}
