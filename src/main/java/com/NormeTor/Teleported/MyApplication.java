/*
 * Builds a location client when the application starts and defines two listeners for it. The
 * receive listener keeps the latest string in mData, and the location-changed one does nothing.
 */
package com.NormeTor.Teleported;

import android.app.Application;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

public class MyApplication extends Application{
	public LocationClient mLocationClient = null;
	public String mData;
	
	@Override
    public void onCreate() {
        mLocationClient = new LocationClient( this );
    }
	
	public class MyReceiveListenner implements ReceiveListener {
		
		@Override
		public void onReceive(String strData) {
			System.out.println("-----------strData := "+strData);
			// Holds only the latest reply; each call overwrites the one before.
			mData = strData;
		}
	}
	
	public class MyLocationChangedListener implements LocationChangedListener {

		@Override
		public void onLocationChanged() {
		}
	}
	

}
