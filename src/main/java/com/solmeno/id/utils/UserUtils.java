package com.solmeno.id.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * The stored login (name, password, token and the logged-out flag, in the "logined_user" preferences)
 * and the input checks of the sign-in, sign-up and password screens.
 */
public class UserUtils {
	private static final String PREFS = "logined_user";

	/**
	 * Stores the login that a later start replays. An empty token means no automatic login.
	 */
	public static void storeLoginedUserInfo(Context context, String name, String password, String token) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString("name", name).putString("password", password)
				.putString("token", token).commit();
	}

	/**
	 * Fills out[0] with the name, out[1] with the password and out[2] with the token; "" where
	 * nothing is stored.
	 */
	public static void restoreLoginedUserInfo(Context context, String[] out) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		out[0] = prefs.getString("name", "");
		out[1] = prefs.getString("password", "");
		out[2] = prefs.getString("token", "");
	}

	/**
	 * @param loginOut true when the user has signed out (or is on the sign-in screen)
	 */
	public static void storeLoginedStatus(Context context, boolean loginOut) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("login_out", loginOut).commit();
	}

	/**
	 * @return true when signed out, or when no status was ever stored
	 */
	public static boolean restoreLoginedStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean("login_out", true);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isEmptyOrNull(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * @return true when the address is a valid e-mail address
	 */
	public static boolean checkEmail(String email) {
		return isEmail(email);
	}

	/**
	 * @return true when the password is not empty and the confirmation equals it
	 */
	public static boolean checkPassword(String password, String confirm) {
		return !TextUtils.isEmpty(password) && password.equals(confirm);
	}
}
