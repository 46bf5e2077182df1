/*
 * Drives the shake-to-find-friends screen through the Robolectric sensor manager. A shadow
 * accelerometer is registered before the activity opens, and each sensor event is sent to its
 * listeners. The tests set CommonData's user and place directly, as the main screen would. One
 * test checks the found users' order, distance and click-through; the other checks the shake
 * threshold and the no-place and no-one-near messages.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.NormeTor.Teleported.view.CommonData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Find friends by shaking the phone. */
public class FriendsTest extends Host {
	/**
	 * Kept static so accelerate can send events from the same sensor that openFinder registered.
	 */
	static Sensor accelerometer;

	/**
	 * The sensor must exist before the activity is built, so the activity finds an accelerometer
	 * to listen to.
	 */
	static FindFriendActivity openFinder() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		return open(FindFriendActivity.class);
	}

	static void accelerate(float x, float y, float z) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The event is stamped with the current time.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
	}

	static void shake() {
		// The first event is about 2.33 g, sqrt(20² + 5² + 9.8²) / 9.8; the second falls back to 1
		// g, completing one shake.
		accelerate(20f, 5f, 9.8f);
		accelerate(0f, 0f, 9.8f);
	}

	@Test
	public void shakeFindsNearbyUsersAndOpensOne() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		register("carol", "secret1");
		// The other two users report places near the searching user's; the user whose longitude is
		// 0.001 further away ends up nearer.
		post("user/updateme.php", "uid=bob1&pwd=secret1&lng=116.41,39.9");
		post("user/updateme.php", "uid=carol&pwd=secret1&lng=116.401,39.9");
		CommonData.username = "alice";
		// Uses the same "x-y" format that ShowMainActivity writes into poi.
		CommonData.poi = "116.4-39.9";
		FindFriendActivity finder = openFinder();
		shake();
		ListView list = finder.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, finder.findViewById(R.id.text).getVisibility());
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("carol", text(nearest, R.id.friend_username));
		// 0.001 degree of longitude at latitude 39.9 is about 85 metres.
		assertEquals("85米", text(nearest, R.id.distance));
		// Registration always sends sex 1, which shows as 男.
		assertEquals("男", text(nearest, R.id.friend_sex));
		assertEquals("bob1", text(list.getAdapter().getView(1, null, list), R.id.friend_username));
		// Clicking the second row opens the personal screen for that user.
		list.performItemClick(null, 1, 1);
		assertEquals("bob1", waitNext(PersonalActivity.class).getStringExtra("username"));
	}

	@Test
	public void onlyAHardShakeSearchesAndItNeedsAPlaceAndSomeoneNear() throws Exception {
		register("alice", "secret1");
		CommonData.username = "alice";
		FindFriendActivity finder = openFinder();
		// Starts from rest at 1 g so the next event is measured from a calm state.
		accelerate(0f, 0f, 9.8f);
		accelerate(13f, 0f, 9.8f); // 1.66 g, not yet released
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		accelerate(10f, 0f, 9.8f); // 1.43 g: below 1.5 g after above, a shake
		waitToast("由于定位失败、无法使用该功能！");

		// a place now, and the same screen searches again at the next shake
		CommonData.poi = "116.4-39.9";
		shake();
		waitToast("很遗憾，在附近没找到好友，赶集推荐好友来使用吧！");
		assertEquals(View.VISIBLE, finder.findViewById(R.id.text).getVisibility());
	}
}
