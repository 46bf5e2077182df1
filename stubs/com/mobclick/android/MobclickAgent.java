/* Stand-in for the Umeng analytics SDK (an analytics service that can't be had here): every call does nothing. */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
