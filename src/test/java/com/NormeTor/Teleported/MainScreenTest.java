/*
 * Drives the main screen against the running test server. One test seeds accounts and photos and
 * fakes a GPS location. It then follows that location into the place string, through the
 * nearby-friends lookup on the server, and on into the photo grid, its detail dialog and a
 * refresh. The other test walks each button and menu item to the screen it opens. placeDevice must
 * run before the activity opens, so that the screen's location lookup finds the stored position.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.NormeTor.Teleported.view.CommonData;
import com.NormeTor.Teleported.view.LoadbitmapDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main screen. */
public class MainScreenTest extends Host {

	/**
	 * Stores a last-known GPS location in Robolectric's shadow LocationManager. Longitude 116.4
	 * and latitude 39.9 come back as the place string "116.4-39.9", longitude first.
	 */
	static void placeDevice(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void mainShowsUserPlaceAndNewestPhotos() throws Exception {
		register("alice", "secret1");
		register("bob1", "secret1");
		for (String desc : new String[] { "one", "two", "three" }) {
			assertEquals("1", upload("alice", "secret1", desc));
		}
		signIn("alice", "secret1");
		placeDevice(116.4, 39.9);
		ShowMainActivity main = open(ShowMainActivity.class);
		assertEquals("alice", text(main, R.id.main_username));
		assertEquals("alice", CommonData.username);
		waitUntil(() -> "116.4-39.9".equals(CommonData.poi));
		// With three uploads the first two cells fill and img10 stays empty. img10 gets a picture
		// only after a fourth upload and a refresh.
		ImageView[] grid = { main.findViewById(R.id.img00), main.findViewById(R.id.img02), main.findViewById(R.id.img10) };
		waitUntil(() -> grid[0].getDrawable() != null && grid[1].getDrawable() != null);
		assertNull(grid[2].getDrawable());

		// the place reached the server: bob, nearby, finds alice
		FindFriendActivity friends = open(FindFriendActivity.class);
		// The lookup is polled because the place reaches the server in the background. Any
		// exception before it arrives counts as not ready.
		waitUntil(() -> {
			try {
				return "1".equals(friends.getUserNearBy("bob1", 116.4, 39.9)) && friends.nearby_list.size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("alice", friends.nearby_list.get(0).uid);

		// The first cell opens a dialog for photo 3, the newest upload, which is downloaded to the
		// temp folder under its id.
		grid[0].performClick();
		LoadbitmapDialog dialog = (LoadbitmapDialog) ShadowDialog.getLatestDialog();
		assertEquals("北京", text(dialog.getWindow().getDecorView(), R.id.address));
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		ImageView big = dialog.findViewById(R.id.myView);
		waitUntil(() -> big.getDrawable() != null);
		assertEquals("/sdcard/teleported/temp/3.jpg", CommonData.sd_path);

		upload("alice", "secret1", "four");
		click(main, R.id.refresh);
		waitUntil(() -> grid[2].getDrawable() != null);
	}

	@Test
	public void mainLeadsToHotPersonalUploadSettingsAndExit() {
		signIn("alice", "secret1");
		ShowMainActivity main = open(ShowMainActivity.class);
		// With no location stored, the screen shows the location-failure toast before the buttons
		// are tried.
		waitToast("定位失败");
		click(main, R.id.hot);
		waitNext(HotActivity.class);
		click(main, R.id.personalinfo);
		assertEquals("alice", waitNext(PersonalActivity.class).getStringExtra("username"));

		click(main, R.id.upload);
		// The upload button starts the camera for a result. Answering RESULT_OK must pass the same
		// output file path on to UploadActivity as the "path" extra.
		Intent camera = startedForResult(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().startsWith("/sdcard/teleported/"));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(output.getPath(), waitNext(UploadActivity.class).getStringExtra("path"));

		assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
		waitNext(SettingActivity.class);
		// The settings item only opens another screen, while the exit item finishes the main
		// activity.
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}
}
