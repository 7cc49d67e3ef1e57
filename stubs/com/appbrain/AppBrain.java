/*
 * Stand-in for AppBrain's SDK entry point (an ad service, not rebuilt here): init does nothing.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static void init(Context context) {
	}
}
