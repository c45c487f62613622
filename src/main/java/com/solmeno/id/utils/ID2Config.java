package com.solmeno.id.utils;

import android.os.Environment;

/**
 * Where the app keeps its picture files: folders are made under the external storage root.
 */
public class ID2Config {
	public static final String BASE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
}
