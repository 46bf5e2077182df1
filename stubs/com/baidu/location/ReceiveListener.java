/* Stand-in for the Baidu location SDK (a device service that can't be had here): the listener that receives a fix as JSON text. */
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String strData);
}
