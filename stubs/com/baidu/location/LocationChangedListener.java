/* Stand-in for the Baidu location SDK (a device service that can't be had here): a listener for position changes. */
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
