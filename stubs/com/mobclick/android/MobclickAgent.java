/*
 * Stand-in for the analytics SDK's MobclickAgent, so that the app builds and runs here: it
 * records nothing and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
