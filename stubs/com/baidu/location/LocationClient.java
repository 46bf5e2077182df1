/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here). It reads Android's
 * last known location (GPS, then network) and hands each receive listener, on the main thread, the
 * reply the app parses: result.error 161 with content.point (x = longitude, y = latitude) and
 * content.addr.detail from Android's Geocoder; with no fix, error 62 and no content. A client answers
 * only between start() and stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationClient {
	private final Context context;
	private final List<ReceiveListener> listeners = new ArrayList<ReceiveListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setCoorType(String coorType) {
	}

	public void addRecerveListener(ReceiveListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		getLocation();
	}

	public void stop() {
		started = false;
	}

	public void getLocation() {
		if (!started) {
			return;
		}
		final String reply = reply();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ReceiveListener listener : new ArrayList<ReceiveListener>(listeners)) {
					listener.onReceive(reply);
				}
			}
		});
	}

	private String reply() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		try {
			JSONObject json = new JSONObject();
			if (location == null) {
				json.put("result", new JSONObject().put("error", 62));
				return json.toString();
			}
			json.put("result", new JSONObject().put("error", 161));
			JSONObject content = new JSONObject();
			content.put("point", new JSONObject().put("x", location.getLongitude()).put("y", location.getLatitude()));
			content.put("addr", new JSONObject().put("detail", address(location)));
			json.put("content", content);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String address(Location location) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
