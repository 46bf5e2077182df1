/*
 * Sets up the host side of every app test. A fresh test server is started before each test,
 * /sdcard serves as mounted external storage, and CommonData and Cache are cleared. The helpers
 * mimic a user: they open screens, click, type and read text. The waits let the app's worker
 * threads run while the Robolectric main looper is advanced. waitUntil runs the looper while it
 * polls. awaitWorkers keeps the looper still, so a test can tell what the workers asked for apart
 * from when their results reach the screen.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.util.NetUtils;
import com.NormeTor.Teleported.view.CommonData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import jiepai.JiepaiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests: a fresh stub server on loopback for each test, /sdcard as the
 * device's external storage, and the waits a user does while the app's workers run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/**
	 * Zero until the first server starts; after that it keeps that server's port for every later
	 * test.
	 */
	static int port;
	static JiepaiServer server;

	@Before
	public void startHost() throws Exception {
		// The previous test's server is stopped here, when the next test starts, rather than after
		// a test ends.
		if (server != null) {
			server.stop();
		}
		server = new JiepaiServer(port);
		if (port == 0) {
			port = server.getPort();
			// The teleported.server property is set only the first time; later servers reuse the
			// same port, so the address stays the same.
			System.setProperty("teleported.server", "http://127.0.0.1:" + port);
		}
		// The folder is made on the host's disk before external storage is pointed at /sdcard.
		new File("/sdcard/teleported/temp").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics outlive a test in the same JVM, so values from an earlier test would
		// otherwise leak into the next.
		CommonData.poi = null;
		CommonData.username = null;
		CommonData.sd_path = "";
		CommonData.intent_fromwhere = 0;
		Cache.personalInfo = null;
	}

	/** Lets the app's workers of this test finish, and their results arrive, before the next test. */
	@After
	public void drainWorkers() {
		waitUntil(Host::workersDone);
	}

	static boolean workersDone() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Default names of threads made with new Thread(), such as the app's workers; other
			// threads, such as the server's, are not counted.
			if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
				return false;
			}
		}
		return true;
	}

	/** Waits for the app's workers to end while the main thread stands still, so what they hand it waits. */
	static void awaitWorkers() throws InterruptedException {
		// Allows workers 10 s before failing.
		long end = System.currentTimeMillis() + 10000;
		while (!workersDone()) {
			if (System.currentTimeMillis() > end) {
				fail("workers still running");
			}
			// The main looper is not advanced here, so anything the workers post stays queued
			// until a later waitUntil.
			Thread.sleep(20);
		}
	}

	/**
	 * Shows the last row of the first page of ten twice before the next page comes: that page is
	 * asked for once, and reaches the list only when the main thread runs.
	 */
	static void showLastRowTwice(ListView list) throws InterruptedException {
		// The second call for row 9 comes before any result lands; if it asked for the page again,
		// the count would pass 21.
		list.getAdapter().getView(9, null, list);
		list.getAdapter().getView(9, null, list);
		awaitWorkers();
		// Ten rows and the loading footer: the next page has arrived but still waits in the main
		// queue.
		assertEquals(11, list.getAdapter().getCount());
		// Twenty rows and the footer once the queued result is run.
		waitUntil(() -> list.getAdapter().getCount() == 21);
		waitUntil(Host::workersDone);
		assertEquals(21, list.getAdapter().getCount());
	}

	/**
	 * A row reused for the item at {@code cached}, whose picture is loaded, before the picture of
	 * the item at {@code pending} came, keeps the picture of the item it shows now.
	 */
	static void reusedRowKeepsItsPicture(ListView list, int cached, int pending, Function<View, Object> picture)
			throws InterruptedException {
		// First a row is shown for cached and the test waits until its picture is in.
		View loaded = list.getAdapter().getView(cached, null, list);
		waitUntil(() -> picture.apply(loaded) != null);
		// Reusing that row for pending starts a picture load for pending.
		View reused = list.getAdapter().getView(pending, null, list);
		// The row is then rebound to cached before pending's load ends, and the picture it shows
		// now is captured.
		Object shown = picture.apply(list.getAdapter().getView(cached, reused, list));
		awaitWorkers();
		// The late result for pending arrives here and must not replace the captured picture.
		waitUntil(Host::workersDone);
		assertSame(shown, picture.apply(reused));
	}

	/** The picture an image view of a row shows, or null. */
	static Bitmap picture(View row, int id) {
		Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
		// Throws ClassCastException if the view holds a drawable that is not a BitmapDrawable.
		return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
	}

	static void register(String uid, String pwd) {
		// Every user gets sex 1, the same birthday and an email built from the uid, and the server
		// must answer "1".
		assertEquals("1", RegisterActivity.registerRequester(uid, pwd, uid + "@mail.com", 1, "2000-1-1"));
	}

	/** What a login leaves in prefs "MAIN". */
	static void signIn(String uid, String pwd) {
		// commit writes synchronously, so the next screen reads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit()
				.putString("username", uid).putString("passward", pwd).commit();
	}

	static String upload(String uid, String pwd, String desc) throws Exception {
		Map<String, String> texts = new HashMap<String, String>();
		texts.put("uid", uid);
		texts.put("pwd", pwd);
		texts.put("content", desc);
		texts.put("lng", "116.4,39.9");
		texts.put("addr", "北京");
		Map<String, File> files = new HashMap<String, File>();
		// A 40x30 JPEG named by the description's hash, so different descriptions do not share a
		// file.
		files.put("pic", jpeg("/sdcard/test_" + desc.hashCode() + ".jpg", 40, 30));
		return NetUtils.post(URLData.uploadImage, texts, files);
	}

	/** A form POST straight to the stub server, for what a test sets up beside the job it runs. */
	static String post(String path, String form) throws Exception {
		// No timeouts are set, and only the first line of the reply is read.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/jiepai/" + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		String reply = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
		conn.disconnect();
		return new JSONObject(reply).getString("responsecode");
	}

	static File jpeg(String path, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// An opaque fill gives the JPEG real pixel data to compress.
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return new File(path);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume to a visible state.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Runs what is already queued before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// the device's clock moves on as the host waits
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the app starts, as the host sees it. */
	static Intent waitNext(Class<? extends Activity> expected) {
		Intent[] next = new Intent[1];
		// A one-element array because the lambda cannot assign a local. Each call removes one
		// started activity from the list, so earlier ones must be taken first.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The request an activity sent to another app (camera, gallery), taken off the host's list. */
	static Intent startedForResult(Activity activity) {
		// Removes the entry from the application's list so a later waitNext does not see it.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
