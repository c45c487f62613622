/*
 * Decodes images scaled down by a power-of-two sample size, makes mirrored or rotated copies of
 * bitmaps, and maps icon numbers to drawable resources for devices, rooms, scenes, timers and
 * locations. Icon-number lists are built on first use into static fields and reused. Device
 * numbers pass through getPicShort when listed and back through getPicInt when drawn, both adding
 * a further shift under one package name.
 */
package com.solmeno.id.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
	/**
	 * Built on first call and reused for the life of the process, so later calls ignore the
	 * context passed.
	 */
	private static List<Short> mDeviceShort, mRoomShort, mSceneShort,
			mTimerShort, mLocationShort;

	/**
	 * 获取一个合适的压缩后的bitmap
	 * 
	 * @param bitmapPath 图片路径
	 * @param reqWidth 目标宽度
	 * @param reqHeight 目标高度
	 */
	public static Bitmap getBitmapFile(String bitmapPath, int reqWidth, int reqHeight) {
		// Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and
		// outHeight and returns null, the second decodes at the chosen sample size in RGB_565, two
		// bytes per pixel.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// 设置inJustDecodeBounds=true，可以用来测算图片的宽高
		ops.inJustDecodeBounds = true;
		// 不占内存
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, ops);
		Log.i("BitmapUtils", "图片内容-->" + bitmap);
		int originalWidth = ops.outWidth;
		int originalHeight = ops.outHeight;
		Log.i("BitmapUtils", "图片原始宽度-->" + originalWidth);
		Log.i("BitmapUtils", "图片原始高度-->" + originalHeight);
		// 默认inSamleSize=1
		int inSampleSize = calculateSampleSize(originalWidth, originalHeight, reqWidth, reqHeight);
		ops.inSampleSize = inSampleSize;
		ops.inJustDecodeBounds = false;
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2 = BitmapFactory.decodeFile(bitmapPath, ops);
		return bitmap2;
	}

	/**
	 * 获取一个合适的压缩后的bitmap
	 * 
	 * @param bitmap 图片数据
	 * @param reqWidth 目标宽度
	 * @param reqHeight 目标高度
	 */
	public static Bitmap getBitmapFile(byte[] bitmap, int reqWidth, int reqHeight) {
		// Same two-pass decode as the path overload, over the whole array; the array must not be
		// null, since its length is read.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// 设置inJustDecodeBounds=true，可以用来测算图片的宽高
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, ops);
		int originalWidth = ops.outWidth;
		int originalHeight = ops.outHeight;
		Log.i("BitmapUtils", "图片原始宽度-->" + originalWidth);
		Log.i("BitmapUtils", "图片原始高度-->" + originalHeight);
		// 默认inSamleSize=1
		int inSampleSize = calculateSampleSize(originalWidth, originalHeight, reqWidth, reqHeight);
		ops.inSampleSize = inSampleSize;
		ops.inJustDecodeBounds = false;
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, ops);
	}

	/**
	 * Doubles the sample size while halving both dimensions still stays at or above the request.
	 * Example: 4000x3000 for 1000x700 gives 2000x1500 (2), then 1000x750 (4); 500 is below 1000,
	 * so 4 is returned.
	 */
	public static int calculateSampleSize(int originalWidth, int originalHeight, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		while ((originalWidth / 2 >= reqWidth) && (originalHeight / 2 >= reqHeight)) {
			originalWidth /= 2;
			originalHeight /= 2;
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 绘制水平翻转后的新位图
	 * 
	 * @param source
	 */
	public static Bitmap convert(Bitmap source) {
		final int width = source.getWidth();
		final int height = source.getHeight();
		final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Matrix matrix = new Matrix();
		// Scaling x by -1 mirrors left to right; the mirrored copy keeps the source size and is
		// drawn into a new ARGB_8888 bitmap of that size.
		matrix.postScale(-1, 1);
		Bitmap cb = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		Rect rect = new Rect(0, 0, cb.getWidth(), cb.getHeight());
		canvas.drawBitmap(cb, rect, new Rect(0, 0, width, height), null);
		return b;

	}

	/**
	 * 转换bitmap
	 * 
	 * @param drawable
	 */
	public static Bitmap convert(Context context, int drawable) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		Bitmap sbitmap = convert(bitmap);
		return sbitmap;
	}

	/**
	 * 绘制旋转后的新位图
	 * 
	 * @param source
	 */
	public static Bitmap convertRotation(Bitmap source, boolean leftRotation) {
		final int width = source.getWidth();
		final int height = source.getHeight();
		final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Matrix matrix = new Matrix();
		// leftRotation picks +90 degrees, otherwise -90. The rotated copy has width and height
		// swapped, and drawing it into a rectangle of the source size scales it: a 200x100 source
		// gives a 100x200 copy drawn back at 200x100.
		matrix.postRotate(leftRotation ? 90 : -90);
		Bitmap cb = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		Rect rect = new Rect(0, 0, cb.getWidth(), cb.getHeight());
		canvas.drawBitmap(cb, rect, new Rect(0, 0, width, height), null);
		return b;

	}

	/**
	 * 转换bitmap
	 * 
	 * @param drawable
	 */
	public static Bitmap convertRotation(Context context, int drawable, boolean leftRotation) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		Bitmap sbitmap = convertRotation(bitmap, leftRotation);
		return sbitmap;
	}

	public static List<Short> getDeviceShortIco(Context context) {
		if (mDeviceShort == null) {
			mDeviceShort = new ArrayList<Short>();
			// Each entry is getPicShort of the 1-based position, for as many positions as
			// device_icon has.
			for (short i = 0; i < context.getResources().getIntArray(R.array.device_icon).length; i++) {
				mDeviceShort.add(getPicShort(context, i + 1));
			}
		}
		return mDeviceShort;
	}

	public static int getDeviceRes(Context context, int data, boolean normal) {
		// Fallback drawable, with another default under one package name; kept when the number
		// maps below 1 or past the end of the icon array.
		int icon = normal ? R.drawable.device_4 : R.drawable.device_4_s;
		if ("com.solmeno.id2ui.ssade".equals(context.getPackageName())) {
			icon = normal ? R.drawable.device_3 : R.drawable.device_3_s;
		}
		// getPicInt turns the stored number back into a 1-based position, then it becomes a
		// 0-based index into device_icon or device_icon_s.
		data = getPicInt(context, data) - 1;
		if (data >= 0 && context != null) {
			TypedArray iconArray = context.getResources().obtainTypedArray(
					normal ? R.array.device_icon : R.array.device_icon_s);
			icon = data > iconArray.length() - 1 ? icon : iconArray.getResourceId(data, icon);
			iconArray.recycle();
		}
		return icon;
	}

	public static short getPicShort(Context context, int data) {
		if ("com.solmeno.id2ui.ssade".equals(context.getPackageName())) {
			// Under that package the number is first shifted: 1 becomes 2 and any other value goes
			// up by 2, so 3 becomes 5 and then maps to 6 below.
			data = data == 1 ? 2 : data + 2;
		}
		short icon = -1;
		// 1 to 5 map to 2 to 6, and 6, 7, 8, 9, 10 map to 8, 1, 7, 12, 10; anything else passes
		// through unchanged.
		switch (data) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			icon = (short) (data + 1);
			break;
		case 6:
			icon = 8;
			break;
		case 7:
			icon = 1;
			break;
		case 8:
			icon = 7;
			break;
		case 9:
			icon = 12;
			break;
		case 10:
			icon = 10;
			break;
		default:
			icon = (short) data;
			break;
		}
		return icon;
	}

	private static int getPicInt(Context context, int data) {
		int icon;
		// Reverses getPicShort for the numbers it maps: 1 gives 7, 2 to 6 give 1 to 5, 7 gives 8,
		// 8 gives 6, 12 gives 9; so 9 becomes 12 there and 9 again here.
		switch (data) {
		case 1:
			icon = 7;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			icon = (short) (data - 1);
			break;
		case 7:
			icon = 8;
			break;
		case 8:
			icon = 6;
			break;
		case 10:
			icon = 10;
			break;
		case 12:
			icon = 9;
			break;
		default:
			icon = data;
			break;
		}
		// Undoes the package-specific shift: 2 goes back to 1, other values drop by 2.
		if ("com.solmeno.id2ui.ssade".equals(context.getPackageName())) {
			icon = icon == 2 ? 1 : icon - 2;
		}
		return icon;
	}

	public static List<Short> getRoomShortIco(Context context) {
		if (mRoomShort == null) {
			mRoomShort = new ArrayList<Short>();
			for (short i = 0; i < context.getResources().getIntArray(R.array.room_icon).length; i++) {
				// Room numbers run from 1 to the length of room_icon.
				mRoomShort.add((short) (i + 1));
			}
		}
		return mRoomShort;
	}

	public static int getRoomRes(Context context, int data, boolean normal) {
		int icon = normal ? R.drawable.room_1 : R.drawable.room_1_s;
		// Numbers are 1-based; 0 or less, or past the array end, keeps room_1.
		data = data - 1;
		if (data >= 0 && context != null) {
			TypedArray iconArray = context.getResources().obtainTypedArray(
					normal ? R.array.room_icon : R.array.room_icon_s);
			icon = data > iconArray.length() - 1 ? icon : iconArray.getResourceId(data, icon);
			iconArray.recycle();
		}
		return icon;
	}

	public static List<Short> getSceneShortIco(Context context) {
		if (mSceneShort == null) {
			mSceneShort = new ArrayList<Short>();
			for (short i = 0; i < context.getResources().getIntArray(R.array.scene_icon).length; i++) {
				mSceneShort.add((short) (i + 1));
			}
		}
		return mSceneShort;
	}

	public static int getSceneRes(Context context, int data, boolean normal) {
		int icon = normal ? R.drawable.scene_1 : R.drawable.scene_1_s;
		// Same 1-based lookup as rooms, falling back to scene_1.
		data = data - 1;
		if (data >= 0 && context != null) {
			TypedArray iconArray = context.getResources().obtainTypedArray(
					normal ? R.array.scene_icon : R.array.scene_icon_s);
			icon = data > iconArray.length() - 1 ? icon : iconArray.getResourceId(data, icon);
			iconArray.recycle();
		}
		return icon;
	}

	public static List<Short> getTimerShortIco(Context context) {
		if (mTimerShort == null) {
			mTimerShort = new ArrayList<Short>();
			for (short i = 0; i < context.getResources().getIntArray(R.array.timer_icon).length; i++) {
				// Positions 0 and 2 swap numbers, so for five icons the list is 3, 2, 1, 4, 5.
				if (i == 2) {
					mTimerShort.add((short) 1);
				} else if (i == 0) {
					mTimerShort.add((short) 3);
				} else {
					mTimerShort.add((short) (i + 1));
				}
			}
		}
		return mTimerShort;
	}

	public static int getTimerRes(Context context, int data, boolean normal) {
		// Timer icons fall back to a scene drawable when the 1-based number is out of range.
		int icon = normal ? R.drawable.scene_3 : R.drawable.scene_3_s;
		data = data - 1;
		if (data >= 0 && context != null) {
			TypedArray iconArray = context.getResources().obtainTypedArray(
					normal ? R.array.timer_icon : R.array.timer_icon_s);
			icon = data > iconArray.length() - 1 ? icon : iconArray.getResourceId(data, icon);
			iconArray.recycle();
		}
		return icon;
	}

	public static List<Short> getLocationShortIco() {
		if (mLocationShort == null) {
			mLocationShort = new ArrayList<Short>();
			// Eleven numbers, 0 to 10, matching the cases in getLocationRes.
			for (short i = 0; i < 11; i++) {
				mLocationShort.add(i);
			}
		}
		return mLocationShort;
	}

	public static int getLocationRes(short data) {
		int icon = R.drawable.house0;
		// Any value outside 0 to 10 keeps house0.
		switch (data) {
		case 0:
			icon = R.drawable.house0;
			break;
		case 1:
			icon = R.drawable.house1;
			break;
		case 2:
			icon = R.drawable.house2;
			break;
		case 3:
			icon = R.drawable.house3;
			break;
		case 4:
			icon = R.drawable.house4;
			break;
		case 5:
			icon = R.drawable.house5;
			break;
		case 6:
			icon = R.drawable.house6;
			break;
		case 7:
			icon = R.drawable.house7;
			break;
		case 8:
			icon = R.drawable.house8;
			break;
		case 9:
			icon = R.drawable.house9;
			break;
		case 10:
			icon = R.drawable.house10;
			break;
		default:
			break;
		}
		return icon;
	}

}
