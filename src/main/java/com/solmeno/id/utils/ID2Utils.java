/*
 * Static helpers for a home-control app's screens. They turn scene and timer data from the shared
 * SDK singleton into display text, and count or locate devices in rooms, favorites and scenes.
 * They also pick the control screen class for a device type, fill date and time picker lists, fix
 * photo rotation, resolve media-store URIs, read package info and queue APK downloads. Motor
 * status text comes from getMotoDeviceStatus, which the scene helpers call after MotoCmd.valueOf
 * maps a raw command code. Photo repair runs readPictureDegree, then rotaingImageView, then
 * savePhotoToSD, which writes the result back over the source path.
 */
package com.solmeno.id.utils;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.control.CurtainRoller;
import com.solmeno.id.control.KaiHeCurtainLeft;
import com.solmeno.id.control.KaiHeCurtainRight;
import com.solmeno.id.control.KaiHeDoubleCurtain;
import com.solmeno.id.control.RollerShadeVertical;
import com.solmeno.id.control.RomeBlind;
import com.solmeno.id.control.VenetainBindActivity;
import com.solmeno.id.control.VenetainBindRadianActivity;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;
import com.noveogroup.android.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ID2Utils {

	public final static int MAX_HUB = 5;

	public final static int MAX_LOCATION = 5;

	public final static int MAX_USER = 5;

	/**
	 * These package names select the help page in getHelpUri and the clothes-horse control screen
	 * in getControlActivity; any other package name takes the fallback branch.
	 */
	public static final String SSADE_PACKGE_NAME = "com.solmeno.id2ui.ssade";

	public static final String BLIND_PACKGE_NAME = "com.solmeno.id2ui.blind";

	public static final String AM_PACKGE_NAME = "com.solmeno.id2ui.am";
	
	public static final String SSADE_HELP_URI = "https://www.vendor-a.example/measure-and-install/instructions?type=motorization";
	public static final String BLIND_HELP_URI = "http://www.vendor-b.example/m/contact-us";
	public static final String AM_HELP_URI = "http://www.vendor-c.example";

	/**
	 * 获取帮助页面 Uri
	 * @param context
	 * @return
	 */
	public static String getHelpUri(Context context) {
		String helpUri;
		// Only the two named packages get their own page; every other package, including the am
		// one, falls through to AM_HELP_URI.
		if (SSADE_PACKGE_NAME.equals(context.getPackageName())) {
			helpUri = SSADE_HELP_URI;
		} else if (BLIND_PACKGE_NAME.equals(context.getPackageName())){
			helpUri = BLIND_HELP_URI;
		} else {
			helpUri = AM_HELP_URI;
		}
		return helpUri;
	}
	/**
	 * UnKnow is the result for any entity that matches none of the checked classes.
	 */
	public enum HostDataType {
		HostBox, Room, Scene, Device, Timer,UnKnow,;
	}

	public static HostDataType getHostDataType(HostDataEntity dataEntity) {

		// The instanceof checks run in a fixed order and the first match wins, so a class
		// extending two of these gets the earlier type; a null entity fails every check and stays
		// UnKnow.
		HostDataType type = HostDataType.UnKnow;
		if (dataEntity instanceof HostBox) {
			type = HostDataType.HostBox;
		} else if (dataEntity instanceof Room) {
			type = HostDataType.Room;
		} else if (dataEntity instanceof Scene) {
			type = HostDataType.Scene;
		} else if (dataEntity instanceof Device) {
			type = HostDataType.Device;
		} else if (dataEntity instanceof Timer) {
			type = HostDataType.Timer;
		}

		return type;
	}

	/**
	 * cmd 必须属于 Constants.MotoCmd 类
	 * 
	 * @param context
	 * @param cmd
	 * @param data
	 * @return
	 */
	public static String getMotoDeviceStatus(Context context, Constants.MotoCmd cmd,
			byte[] data) {
		// An empty string comes back for a null cmd, for LIGHT_DIMMER, for a null data array, and
		// for unknown commands.
		String status = "";
		if (cmd == null) {
			return status;
		}
		switch (cmd) {
		case UP:
			status = context.getString(R.string.open);
			break;
		case DOWN:
			status = context.getString(R.string.close);
			break;
		case LIGHT_DIMMER:
			break;
		case STOP:
			status = context.getString(R.string.stop);
			break;
		case PERCENT_RUNING:
			if (data != null) {
				// data[0] is read as a signed byte, so 0x32 gives "50%" and any value above 127
				// prints as negative.
				status = (int) data[0] + "%";
			} else {
				status = "";
			}
			break;
		// SET has no break, so after building "N %" it continues into the flag parsing below. For
		// example, data {0x03, 40, 15} first gives "3 %", then "40 %", and finally "40 %,15°".
		case SET:
			if (data != null) {
				status = (int) data[0] + " %";
			} else {
				status = "";
			}
			// 继续按 百分比 坡度 解析
		case PERCENT_RUNING_LIGHT_DIMMER:
			// 需要分开显示 百分比 坡度
			if (data != null) {
				// data[0] holds flags: bit 0 means data[1] is a percentage, and bit 1 means
				// data[2] is an angle, so the array needs three bytes when bit 1 is set. For
				// {0x02, x, 30} status starts empty and becomes ",30°".
				byte a = data[0];
				byte b = 0;
				if ((a & 0x01) == 0x01) {
					// 显示百分比
					b = data[1];
					status = (int) b + " %";
				}
				// Shift binds tighter than &, so this tests bit 1 of the flag byte.
				if ((byte) (a >> 1 & 0x01) == 0x01) {
					// 显示坡度
					b = data[2];
					status = status + "," + b + "°";
				}

			} else {
				status = "";
			}
			break;
		default:
			// 未知情况
			Log.d("UnknowCmd :" + cmd);
			break;
		}
		return status;
	}

	public static boolean MotoDeviceIsHaveXCValue(Device device) {
		// A null device throws here because getDeviceType is called before the null-sensitive
		// switch.
		return MotoDeviceIsHaveXCValue(device.getDeviceType());
	}

	public static boolean MotoDeviceIsHaveXCValue(Constants.DeviceType deviceType) {
		// Only the ten listed "_X" types return true; ELECTRIC_CLOTHESHORSE_X and every non-X type
		// return false, and a null type throws NullPointerException from the enum switch.
		switch (deviceType) {
		case ELECTRIC_ROLLER_X:
		case ELECTRIC_AWNING_X:
		case ELECTRIC_DAY_LIGHT_BLIND_X:
		case ELECTRIC_ROMAN_BLIND_X:
		case ELECTRIC_CURTAIN_X:
		case ELECTRIC_WINDOW_OPENER_X:
		case ELECTRIC_VERTICAL_BLIND_X:
		case ELECTRIC_DIMMING_VENETIAN_BLIND_X:
		case ELECTRIC_PROJECT_SCREEN_X:
		case ELECTRIC_PROJECT_ROMAN_X:
			return true;
		default:
			return false;
		}
	}

	public static String getVersion(Context context) {
		// Any failure, such as the package lookup throwing, is printed and turned into an empty
		// string.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}


	/**
	 * This formatter pads to two digits, so 1 becomes "01" and 12 stays "12"; the month, hour,
	 * minute and day list builders all share it.
	 */
	private static DecimalFormat format = new DecimalFormat("00");

	public static boolean isLeapYear(int year) {
		// Gregorian rule: 2000 is leap because it divides by 400, 1900 is not because it divides
		// by 100 but not 400, and 2024 is leap.
		if (year % 400 == 0 || ((year % 4 == 0) && year % 100 != 0))
			return true;
		return false;
	}

	public static List<String> getYears() {
		// Each call builds a new list of 51 unpadded strings, "2000" through "2050".
		List<String> years = new ArrayList<String>();
		for (int i = 2000; i <= 2050; i++) {
			years.add(String.valueOf(i));
		}
		return years;
	}

	public static List<String> getMonths(List<String> list) {
		// A passed list is cleared and refilled in place, so an adapter already holding it sees
		// the new items; null yields a new list. The result is "01" to "12".
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.clear();
		for (int i = 1; i <= 12; i++) {
			list.add(format.format(i));
		}
		return list;
	}

	public static List<String> getHour(List<String> list) {
		// Same reuse contract as getMonths, producing "00" to "23".
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.clear();
		for (int i = 0; i < 24; i++) {
			list.add(format.format(i));
		}
		return list;
	}

	public static List<String> getMin(List<String> list) {
		// Same reuse contract as getMonths, producing "00" to "59".
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.clear();
		for (int i = 0; i < 60; i++) {
			list.add(format.format(i));
		}
		return list;
	}

	/**
	 * 
	 * @param list
	 *            指定保存 所有天数的 链里
	 * @param year
	 *            年份
	 * @param month
	 *            月份 从1-12
	 * @return
	 */
	public static List<String> getDays(List<String> list, int year, int month) {
		// month is 1-based. Month 0 is handled like a 31-day month, and any value outside 0-12
		// leaves the list empty. For example, (2024, 2) yields "01".."29" and (2023, 2) yields
		// "01".."28".
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.clear();
		switch (month) {
		case 0:
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			for (int i = 1; i <= 31; i++) {
				list.add(format.format(i));
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			for (int i = 1; i <= 30; i++) {
				list.add(format.format(i));
			}
			break;
		case 2:
			if (isLeapYear(year)) {
				for (int i = 1; i <= 29; i++) {
					list.add(format.format(i));
				}
			} else {
				for (int i = 1; i <= 28; i++) {
					list.add(format.format(i));
				}
			}
			break;
		default:
			break;
		}
		return list;
	}

	public static boolean checkNetworkAvailable(Context context) {
		// The result is true only when some network is CONNECTED and its type is Wi-Fi or mobile;
		// a connected network of any other type, or a missing ConnectivityManager, gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						NetworkInfo netWorkInfo = info[i];
						if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							return true;
						} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	public static int getNumDevicesInRoom(List<Device> devices, long hostId,
			long roomId) {
		// Only the room id is compared, and devices must be non-null.
		int num = 0;
		for (int i = 0; i < devices.size(); i++) {
			if (roomId == devices.get(i).getRoomId()) {
				num++;
			}
		}
		return num;
	}

	public static int getNumDevicesInFavorite(List<Device> devices) {
		int num = 0;
		// One isFavorited lookup is made against the SDK singleton for each device, keyed by host
		// id, device id and the Device favorite type.
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		for (Device device : devices) {
			if (id2Sdk.isFavorited(device.getHostId(), device.getDeviceId(),
					Favorite.FavoriteType.Device)) {
				num++;
			}
		}
		return num;
	}

	public static int getNumDevicesInScene(List<Device> devices, Scene scene) {
		// Every matching pair of device and command is counted, so a device with two commands in
		// the scene adds 2. Matching needs both device id and host id to be equal.
		int num = 0;
		List<Scene.SceneCmd> sceneCmds = scene.getSceneCmds();
		for (int i = 0; i < devices.size(); i++) {
			for (int j = 0; j < sceneCmds.size(); j++) {
				if (sceneCmds.get(j).getDeviceId() == devices.get(i)
						.getDeviceId()
						&& sceneCmds.get(j).getHostId() == devices.get(i)
								.getHostId()) {
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * 获取场景中的设备指令
	 * 
	 * @param device
	 * @param scene
	 * @return
	 */
	public static Scene.SceneCmd getSceneCmd(Device device, Scene scene) {
		// A null device gives null. Otherwise the first command with the same device id and host
		// id is returned, or null if none matches; a null scene throws.
		Scene.SceneCmd sceneCmd = null;
		if (device == null) {
			return sceneCmd;
		}
		List<Scene.SceneCmd> sceneCmds = scene.getSceneCmds();
		for (int i = 0; i < sceneCmds.size(); i++) {
			if (sceneCmds.get(i).getDeviceId() == device.getDeviceId()
					&& device.getHostId() == sceneCmds.get(i).getHostId()) {
				sceneCmd = sceneCmds.get(i);
				break;
			}
		}
		return sceneCmd;
	}

	public static String isDeviceInScene(Context context, Device device,
			Scene scene) {
		// The result is a status string, not a boolean. Null means the scene is null, no command
		// matched, or no matching code mapped to a MotoCmd. In that last case the loop keeps
		// scanning later commands.
		String status = null;
		if (scene == null) {
			return status;
		}
		List<Scene.SceneCmd> sceneCmds = scene.getSceneCmds();
		for (int i = 0; i < sceneCmds.size(); i++) {
			// In multi-host mode each command's own host id must match the device. Otherwise the
			// device's host is compared with the scene's host id.
			if (DOOYAID2Sdk.isMultiHostMode()) {
				if (sceneCmds.get(i).getDeviceId() == device.getDeviceId()
						&& sceneCmds.get(i).getHostId() == device.getHostId()) {
					Scene.SceneCmd sceneCmd = sceneCmds.get(i);
					if (sceneCmd != null) {
						Cmd cmd = Constants.MotoCmd.valueOf(sceneCmd.getCmd());
						if (cmd != null) {
							if (cmd instanceof Constants.MotoCmd) {
								status = getMotoDeviceStatus(context,
										(Constants.MotoCmd) (cmd), sceneCmd.getData());
							}
							return status;
						}
					}
				}
			} else {
				if (sceneCmds.get(i).getDeviceId() == device.getDeviceId()
						&& device.getHostId() == scene.getHostId()) {
					Scene.SceneCmd sceneCmd = sceneCmds.get(i);
					if (sceneCmd != null) {
						Cmd cmd = Constants.MotoCmd
								.valueOf(sceneCmds.get(i).getCmd());
						if (cmd != null) {
							if (cmd instanceof Constants.MotoCmd) {
								status = getMotoDeviceStatus(context,
										(Constants.MotoCmd) (cmd), sceneCmd.getData());
							}
							return status;
						}
					}
				}
			}

		}
		return status;
	}

	/**
	 * 获取 当前设备在场景中的 index 位置
	 * 
	 * @param context
	 * @param device
	 * @param cmds
	 * @return
	 */
	public static int getDeviceInSceneCmdindex(Context context, Device device,
			List<Scene.SceneCmd> cmds) {
		// The result is -1 for null or empty input or when nothing matches; otherwise it is the
		// position of the first command with the device's id and host id.
		int index = -1;
		if (context == null || device == null || cmds == null
				|| cmds.size() <= 0) {
			return index;
		}
		for (int i = 0; i < cmds.size(); i++) {
			if (DOOYAID2Sdk.isMultiHostMode()) {
				if (cmds.get(i).getDeviceId() == device.getDeviceId()
						&& cmds.get(i).getHostId() == device.getHostId()) {
					index = i;
					break;
				}
			} else {
				if (cmds.get(i).getDeviceId() == device.getDeviceId()
						&& cmds.get(i).getHostId() == device.getHostId()) {
					index = i;
					break;
				}
			}

		}
		return index;
	}

	public static String getSceneCmdStatus(Context context, Scene.SceneCmd sceneCmd) {
		// An empty string is returned for a null command or a code that MotoCmd.valueOf cannot
		// map.
		String status = "";
		if (sceneCmd != null) {
			Cmd cmd = Constants.MotoCmd.valueOf(sceneCmd.getCmd());
			if (cmd != null) {
				if (cmd instanceof Constants.MotoCmd) {
					status = getMotoDeviceStatus(context, (Constants.MotoCmd) (cmd),
							sceneCmd.getData());
				}
			}
		}
		return status;
	}

	/**
	 * 获取所有 场景中的 场景指令
	 * 
	 * @return
	 */
	public static List<Scene.SceneCmd> getAllSceneCmds(long hostId) {
		// Commands from every scene of the host are concatenated in scene order and duplicates are
		// kept; the SDK's scene list must be non-null.
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		List<Scene> scenes = id2Sdk.getSceneList(hostId);
		List<Scene.SceneCmd> sceneCmds = new ArrayList<Scene.SceneCmd>();
		for (int i = 0; i < scenes.size(); i++) {
			sceneCmds.addAll(scenes.get(i).getSceneCmds());
		}
		return sceneCmds;
	}

	/**
	 * 获取房间名
	 * 
	 * @param roomId
	 * @return
	 */
	public static String getRoomName(long hostId, long roomId) {
		// An empty string stands for a room the SDK cannot find.
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		Room room = id2Sdk.getRoom(hostId, roomId);
		if (room != null) {
			return room.getName();
		}
		return "";
	}

	/**
	 * 获取场景设备指令显示信息
	 * 
	 * @param ctx
	 * @param type
	 * @param cmd
	 * @return
	 */
	public static String getSceneDeviceCmdDsp(Context ctx,
			Constants.DeviceType type, Cmd cmd) {
		// The text defaults to the localized unknown string, which is what is returned for types
		// not handled below.
		String tmp = ctx.getString(R.string.unknow);
		if (ctx != null && type != null && cmd != null) {
			byte[] data = cmd.getData();
			int cmdInt = cmd.getCmd();
			// Cmd.Ex.valueOf turns the raw code into a command enum specific to the device type;
			// each branch below handles a different enum.
			Cmd motoCmd = Cmd.Ex.valueOf(type, cmdInt);
			switch (type) {
			case ELECTRIC_CLOTHESHORSE:
			case ELECTRIC_ROLLER:
			case ELECTRIC_ROLLER_X:
			case ELECTRIC_ZK_AL_BLIND:
			case ELECTRIC_WINDOW_OPENER:
			case ELECTRIC_WINDOW_OPENER_X:
			case ELECTRIC_VERTICAL_BLIND:
			case ELECTRIC_VERTICAL_BLIND_X:
			case ELECTRIC_ROMAN_BLIND:
			case ELECTRIC_ROMAN_BLIND_X:
			case ELECTRIC_AL_BLIND:
			case ELECTRIC_DAY_LIGHT_BLIND:
			case ELECTRIC_DAY_LIGHT_BLIND_X:
			case ELECTRIC_CURTAIN:
			case ELECTRIC_CURTAIN_X:
			case ELECTRIC_PROJECT_SCREEN:
			case ELECTRIC_TRIPLE_SHADE:
			case ELECTRIC_AWNING:
			case ELECTRIC_AWNING_X:
			case ELECTRIC_CANOPY_CURTAIN:
			case ELECTRIC_WOODEN_BLIND:
			case ELECTRIC_ROLLER_OUTDOOR:
			case ELECTRIC_ROLLER_SHUTTER_DOOR:
			case ELECTRIC_ROLLER_SHUTTER_WINDOW:
			case ELECTRIC_HONEYCOMB_BLIND:
			case ELECTRIC_PLEATED_BLIND:
			case ELECTRIC_AL_BLIND_OUTDOOR:
			case ELECTRIC_RAINBOW_BLIND:
				// For the shade-like types the mapped command is cast to MotoCmd without a type
				// check. SET prints data[0] signed, so 75 gives "75%".
				Constants.MotoCmd m = (Constants.MotoCmd) motoCmd;
				switch (m) {
				case UP:
					tmp = ctx.getString(R.string.up);
					break;
				case DOWN:
					tmp = ctx.getString(R.string.down);
					break;
				case STOP:
					tmp = ctx.getString(R.string.stop);
					break;
				case SET:
					tmp = (int) data[0] + "%";
					break;
				default:
					tmp = ctx.getString(R.string.unknow);
					break;
				}
				break;
			case LIGHT_COMM:
			case LIGHT_COLOR_TUNING:
			case LIGHT_TUNING:
			case LIGHT_BRICH_TUNING:
				// The instanceof guard leaves the unknown text in place when the mapping does not
				// give a LightCmd; TUNING also keeps it.
				if (motoCmd instanceof Constants.LightCmd) {
					
					switch ((Constants.LightCmd) motoCmd) {
					case OPEN:
						tmp = ctx.getString(R.string.up);
						break;
					case CLOSE:
						tmp = ctx.getString(R.string.down);
						break;
					case TUNING:
						break;
					case COLOR:
						
						if (data != null && data.length > 2) {
							// Masking with 0xff turns signed bytes into 0-255, so {0xFF, 0x80,
							// 0x00} shows as "R:255 G:128 B:0".
							tmp  = "R:"+String.valueOf(data[0]&0xff)+" G:"+String.valueOf(data[1]&0xff)+" B:"+String.valueOf(data[2]&0xff);
						}
						
						break;
					case UNKNOW:
						tmp = ctx.getString(R.string.unknow);
						break;
					default:
						tmp = ctx.getString(R.string.unknow);
						break;
					}
				}
				break;
			case SOCKET:

				// The same guard applies for sockets: open and close reuse the up and down labels.
				if (motoCmd instanceof Constants.SocketCmd) {
					Constants.SocketCmd s = (Constants.SocketCmd) motoCmd;
					switch (s) {
					case OPEN:
						tmp = ctx.getString(R.string.up);
						break;
					case CLOSE:
						tmp = ctx.getString(R.string.down);
						break;
					case UNKNOW:
						tmp = ctx.getString(R.string.unknow);
						break;
					default:
						tmp = ctx.getString(R.string.unknow);
						break;
					}
				}
				break;
			case TV:
			case DVD:
			case PRJECTOR:
			case AV:
				// For AV types, code 5 is power with data[0] as the argument: 1 means on, 2 means
				// off, and anything else is unknown. The "D:" text is always replaced by the
				// switch. Other codes append "mm:" and the code to the unknown text, so code 7
				// ends in "mm:7".
				if(cmdInt == 5){
					tmp = "D:"+data[0];
			switch (data[0]) {
			case 1:
				tmp = ctx.getString(R.string.powerOn);
				break;
			case 2:
				tmp = ctx.getString(R.string.powerOff);
				break;
			default:
				tmp = ctx.getString(R.string.unknow);
				break;
			}
					break;
				} else {
					tmp += "mm:" + cmdInt;
				}
				break;

			default:
				break;
			}
		}

		return tmp;
	}

	/**
	 * 根据timer 参数，获取 定时器 子标题
	 * @param context
	 * @param timer
	 * @return
	 */
	public static String getTimerSubString(Context context, Timer timer) {
		// The result has the form "HH:MM,<name>,<schedule>"; for example, hour 7 and minute 5
		// start it as "07:05,".
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		String cmdList = "";
		short hour = timer.getHour();
		short minuter = timer.getMinute();
		String strHour = "" + hour;
		String strMinuter = "" + minuter;
		if (hour < 10) {
			strHour = "0" + hour;
		}
		if (minuter < 10) {
			strMinuter = "0" + minuter;
		}

		// 根据 定时器 类型
		// 设置 定时器子标题
		// 1. 单设备定时
		// 2. 场景定时
		cmdList = strHour + ":" + strMinuter + ",";
		// A single-device timer shows only the first command's device name. A failed or empty
		// lookup falls back to the name of a new Device, and a scene timer falls back to a new
		// Scene in the same way.
		if (timer.getTimerCmdType() == Timer.TimerCmdType.SingleDevice) {
			// 单设备定时
			Object[] sceneCmdArray = timer.getSceneCmdList().toArray();
			if (sceneCmdArray.length > 0) { // 只处理最多一个cmd
				Scene.SceneCmd sceneCmd = (Scene.SceneCmd) sceneCmdArray[0];
				Device dev = null;
				try {
					 dev = id2Sdk.getDevice(timer.getHostId(),sceneCmd.getDeviceId());
				} catch (Exception e) {

				}
				if (dev == null) {
					dev = new Device();
				}
				cmdList += dev.getName();
			}
		} else {
			// 场景定时
			Scene scene = null;
			long sceneId = timer.getSceneId();
			try {
				scene = id2Sdk.getScene(timer.getHostId(),sceneId);
			} catch (Exception e) {

			}
			if (scene == null) {
				scene = new Scene();
			}
			cmdList += scene.getName();
		}
		// 处理定时计划
		int loop = timer.getTimerLoopMark();
		// getTimeLoopSelect maps the loop mask to everyday, weekly or monthly; a mask of 0 counts
		// as weekly with no days and so prints the "never" text.
		int daySelect = getTimeLoopSelect(loop);

		cmdList += ",";
		switch (daySelect) {
		case 0: // everyday
			cmdList += context.getResources().getString(R.string.everyday);
			break;
		case 1: // 每周
		{
			String main = "";
			List<String> weekArray = Arrays.asList(context.getResources()
					.getStringArray(R.array.week_data));
			// 低 7 位为每周的选中标志
			int no = DataUtils.intToBytes(loop)[0] & 0x7f;

			int i = 0;
			while (no != 0) {
				if ((no & 1) == 1) {
					if (i == 6) {
						main += weekArray.get(0);
					} else {
						main += weekArray.get(i + 1) + " ";
					}
				}
				i++;
				no = no >> 1;
			}

			if (main.isEmpty()) {
				cmdList += context.getString(R.string.never);
			} else {
				// 判断是否是周末 或 工作日
				try {
					// Mask 0x60 produces exactly the weekend string and 0x1F produces exactly the
					// workday string. Any other mix prints the day names, and an array shorter
					// than seven entries throws into the catch, which also prints them.
					String tmpStr = weekArray.get(6) + " "
							+ weekArray.get(0);
					if (main.equals(tmpStr)) {
						cmdList += context.getString(R.string.weekend);
					} else if (main.equals(weekArray.get(1) + " "
							+ weekArray.get(2) + " " + weekArray.get(3)
							+ " " + weekArray.get(4) + " "
							+ weekArray.get(5) + " ")) {
						cmdList += context.getString(R.string.workday);
					} else {
						cmdList += main;
					}
				} catch (Exception ex) {
					cmdList += main;
				}
			}
		}
			break;

		case 2: // 每月
			cmdList += context.getResources().getString(R.string.monthly);
			break;
		case 3: // once
			cmdList += context.getResources().getString(R.string.once);
			break;
		default:
			break;
		}
		return cmdList;
	}

	// 返回 0: 每天  1: 每周  2: 每月
	private static int getTimeLoopSelect(int timeLoop) {
		// The default is 1 (weekly), so 0x00 and every mask without bit 7 except 0x7F counts as
		// weekly.
		int ret = 1;
		switch (timeLoop) {
		case 0x00:
			break;
		case 0x7F:
			ret = 0;
			break;
		default:
			// Any mask with bit 7 set other than 0x7F is monthly; 0x81 and 0xFF both give 2.
			if ((timeLoop & 0x80) != 0x00) {
				ret = 2;
			}
			break;
		}
		return ret;
	}
	
	public static List<Timer> getDeviceTimer(Device device) {
		// An empty list is returned when the SDK yields null or throws; each timer is added at
		// most once because of the break after its first matching command.
		List<Timer> timers = new ArrayList<Timer>();
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		if (id2Sdk != null) {
			List<Timer> list = null;
			try {
				list = id2Sdk.getTimerList(device.getHostId());
				if(list == null){
					return timers;
				}
			} catch (Exception e) {
				return timers;
			}
			for (Timer timer : list) {
				List<Scene.SceneCmd> cmds=timer.getSceneCmdList();
				for (Scene.SceneCmd cmd : cmds) {
					if (cmd.getDeviceId()==device.getDeviceId()&&cmd.getHostId()==cmd.getHostId()) {
						timers.add(timer);
						break;
					}
				}
			}
		}
		return timers;
	}
	
	public static List<Timer> getSceneTimer(Scene scene) {
		// A null scene gives an empty list; otherwise timers from the SDK's parameterless list are
		// matched on scene id alone.
		List<Timer> timers = new ArrayList<Timer>();
		DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
		if(scene != null){
			List<Timer> list = id2Sdk.getTimerList();
			for (Timer timer : list) {
				if (timer.getSceneId()==scene.getSceneId()) {
					timers.add(timer);
				}
			}
		}
		return timers;
	}

	public static byte[] getCurtentTime(byte[] time) {
		// The passed array is reused when given and must then hold at least six bytes. The layout
		// is year minus 2000, month made 1-based from Calendar's 0-based MONTH, day, hour, minute,
		// second.
		byte[] timerTime = time;
		if (timerTime == null) {
			timerTime = new byte[6];
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		timerTime[0] = (byte) (c.get(Calendar.YEAR) - 2000);
		timerTime[1] = (byte) (c.get(Calendar.MONTH) + 1);
		timerTime[2] = (byte) (c.get(Calendar.DATE));
		timerTime[3] = (byte) (c.get(Calendar.HOUR_OF_DAY));
		timerTime[4] = (byte) (c.get(Calendar.MINUTE));
		timerTime[5] = (byte) (c.get(Calendar.SECOND));
		return timerTime;
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		// A file already in the media store gets a content URI built from its _ID. A file that
		// exists but is not indexed is inserted first, and anything else returns null. The cursor
		// is closed on every path.
		Uri uri = null;
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			// 已在媒体库中，直接拼出 Uri
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			uri = Uri.withAppendedPath(baseUri, "" + id);
		} else if (imageFile.exists()) {
			// 不在媒体库中，插入后获取 Uri
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}
	
	/** 格式为：dd-MM-yyyy HH:mm */
	public static String convertByteToString(byte[] time){
		// This reads the six-byte layout from getCurrentTime; the seconds byte is ignored and the
		// year is printed as offset plus 2000. Any length other than 6 yields "". The local format
		// hides the shared static one.
		if(time == null){
			return "";
		}
		if(time.length != 6){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		DecimalFormat  format = new DecimalFormat("00");
		sb.append(format.format(time[2])).append("-").append(format.format(time[1])).append("-").append(time[0]+2000).append(" ")
		.append(format.format(time[3])).append(":").append(format.format(time[4]));
		return sb.toString();
	}
	
	
	public static Class<?> getControlActivity(Context context, Constants.DeviceType deviceType) {

		// A null type gives null. Every non-X type, and any X type not listed, opens
		// CurtainRoller.
		if (deviceType == null) {
			return null;
		}
		Class<?> clazz;
		switch (deviceType) {
		case ELECTRIC_ROLLER_X:
		case ELECTRIC_AWNING_X:
		case ELECTRIC_DAY_LIGHT_BLIND_X:
		case ELECTRIC_PROJECT_SCREEN_X:
		case ELECTRIC_PROJECT_ROMAN_X:
			clazz = RollerShadeVertical.class;
			break;
		case ELECTRIC_ROMAN_BLIND_X:
			clazz = RomeBlind.class;
			break;
		case ELECTRIC_CURTAIN_X:
			clazz = KaiHeDoubleCurtain.class;
			break;
		case ELECTRIC_WINDOW_OPENER_X:
			clazz = KaiHeCurtainRight.class;
			break;
		case ELECTRIC_VERTICAL_BLIND_X:
			clazz = KaiHeCurtainLeft.class;
			break;
		case ELECTRIC_DIMMING_VENETIAN_BLIND_X:
			clazz = VenetainBindRadianActivity.class;
			break;
		case ELECTRIC_CLOTHESHORSE_X: // 晾衣架
		{
			// The clothes-horse screen depends on the running package: the ssade and blind
			// packages use RollerShadeVertical, and all others use VenetainBindActivity.
			String currentPackageName = context.getPackageName();
			if(SSADE_PACKGE_NAME.equals(currentPackageName) || BLIND_PACKGE_NAME.equals(currentPackageName)){
				clazz = RollerShadeVertical.class;
			}else{
				clazz = VenetainBindActivity.class;
			}	
			break;
		}

		default:
			clazz = CurtainRoller.class;
			break;
		}
		return clazz;
	}
	 /**
	  * 是否有电池显示
	  * @param type
	  * @return
	  */
		public static boolean isHaveBattery(Constants.DeviceType type) {
			// Eight X types qualify. This matches MotoDeviceIsHaveXCValue minus the two projector
			// types, and a null type throws NullPointerException.
			boolean isHave = false;
			switch (type) {
			case ELECTRIC_ROLLER_X:
			case ELECTRIC_AWNING_X:
			case ELECTRIC_DAY_LIGHT_BLIND_X:
			case ELECTRIC_ROMAN_BLIND_X:
			case ELECTRIC_CURTAIN_X:
			case ELECTRIC_WINDOW_OPENER_X:
			case ELECTRIC_VERTICAL_BLIND_X:
			case ELECTRIC_DIMMING_VENETIAN_BLIND_X:
			{
				isHave = true;
				break;
			}
			default:
				break;
			}
			return isHave;
			
		}
		public static String subStringHubMac(String mac){
			String macSub = "";
			// The result keeps the last five characters and appends "-", so "AA:BB:CC:DD:EE"
			// becomes "DD:EE-". Null or strings of five characters or fewer give "".
			if(mac != null&&mac.length() > 5){
				macSub = mac.substring(mac.length() - 5, mac.length());
				macSub = macSub + "-";
			}
			return macSub;
		};
		
		/**
		 * 读取图片的旋转角度
		 * @param path 图片路径
		 * @return
		 */
		public static int readPictureDegree(String path) {
		    // Only the three pure rotation tags give a nonzero angle; flipped orientations, a
		    // missing tag and an IOException all give 0.
		    int degree  = 0;
		    try {
		             ExifInterface exifInterface = new ExifInterface(path);
		             int orientation = exifInterface.getAttributeInt(
		                      ExifInterface.TAG_ORIENTATION,
		                     ExifInterface.ORIENTATION_NORMAL);
		             switch (orientation) {
		             case ExifInterface.ORIENTATION_ROTATE_90:
		                     degree = 90;
		                     break;
		             case ExifInterface.ORIENTATION_ROTATE_180:
		                     degree = 180;
		                     break;
		             case ExifInterface.ORIENTATION_ROTATE_270:
		                     degree = 270;
		                     break;
		             } 		     
		} catch (IOException e) {
		     e.printStackTrace();
		} 
		    return degree ;
		}
		/**
		* 旋转照片
		*/
		public static Bitmap rotaingImageView(int angle ,Bitmap bitmap) {
		    //旋转图片 动作
		    Matrix matrix = new Matrix();;
		    // Rotating about the origin is fine here because createBitmap fits the output to the
		    // rotated bounds.
		    matrix.postRotate(angle);
		    //决定手机硬屏 内存容量而定。当内存最坏时，bitmap 无法创建成功，
		    //还好使用没有旋转前的bitmap 继续。
		    Bitmap returnBm = null;
		    try {
		    	returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
		    	bitmap.getHeight(), matrix, true);
		    } catch (OutOfMemoryError e) {
		    }
		        // If memory runs out the original is returned unrotated. Otherwise the original is
		        // recycled, so callers must use only the returned bitmap.
		        if (returnBm == null) {
		            returnBm = bitmap;
		        }
		    if (bitmap != returnBm) {
		          bitmap.recycle();
		    }
		    return returnBm;
		}
		
		/**
		* 把bitmap 转换，到指定路径
		*/
		public static String savePhotoToSD(Bitmap bitmap ,String path, Context context) {
		    // The result is the path after writing the bitmap as PNG (the quality argument has no
		    // effect for PNG) or null on an exception. The bitmap is recycled in finally either
		    // way, so the caller must not reuse it.
		    String file = null;
		    FileOutputStream  outStream = null;
		    try {
		        outStream = new FileOutputStream(path);
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                file = path;
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        try {
		            if (outStream != null) {
		                outStream.close();
		            }
		            if (bitmap != null) {
		                bitmap.recycle();
		                bitmap = null;
		            }
		            
		         } catch (Exception e) {
		            e.printStackTrace();
		         }
		        
		    }
		    return file;
		}
		
		/**
		* 修复图片是否 被旋转，
		* 旋转正确角度并 保存
		*/
		public static String amendRotatePhoto(String path ,Context context) {
		             //没有路径
		             if(path == null){
		             		return null;
		             }
		             //获取角度
		             int angle = readPictureDegree(path);
		             // Null comes back when path is null, no rotation is needed, or decoding
		             // fails. Otherwise the rotated image is written as PNG over the original
		             // path, which is returned.
		             String path_after = null;
		             if(angle != 0 ){
		                 //需要修复
			             //把原图Bitmap
			             Bitmap bmp = BitmapFactory.decodeFile(path);
			             //解码失败时为 null
			             if(bmp != null){
			                 Bitmap bitmap = rotaingImageView(angle, bmp);
			                 path_after = savePhotoToSD(bitmap,path ,context);
			             }
		            }
		            return path_after;
		 }
	public static int getVersionCode(Context context) {
		// A value of -1 signals that the package info could not be read.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			int code = info.versionCode;
			return code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	public static Bundle getAppBundle(Context context){
		
		Bundle metaData;
		try  {  
	        ApplicationInfo appInfo = context.getPackageManager()  
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        metaData = appInfo.metaData;
	        
	        return metaData;
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	    }  
		return new Bundle();
	}
	public static long downloadAPK(Context context, String apkUrl, String appName, String messageTitle) {
		// The application context avoids tying the system service to a short-lived Activity.
		DownloadManager downloadmanger = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, String.format("%s_%s.apk", context.getPackageName(), new Date().toString()));
        request.setTitle(appName);
        request.setDescription(messageTitle);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        // The returned id identifies this download for later DownloadManager queries or removal;
        // transfer is limited to Wi-Fi or mobile and excludes roaming.
        long refernece = downloadmanger.enqueue(request);
		return refernece;
	}
}
