package com.solmeno.id.utils;

/**
 * A one-shot flag between screens: the location screen sets result_ok after a change, and
 * HomeActivity reloads and clears it when it starts again.
 */
public class IntentUtils {
	public static boolean result_ok = false;
}
