package com.altefen.mediaprojection;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Reads the size and density of the screen that the activity shows on.
 */
public class ScreenDensity {
	/**
	 * Returns a new DisplayMetrics on every call, filled from the activity's default display.
	 */
	public static DisplayMetrics GetScreenDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
