package com.solmeno.id.utils;

import com.solmeno.data.Device;

public class BatteryUtils {

	/**
	 * AC-powered devices are always Normal. Otherwise: above 0 and below 10 is Empty, 10 to 10.5
	 * inclusive is Low, above 10.5 is Normal. A null device, a level of 0 (nothing read from the
	 * device yet) or a NaN level gives Unknow.
	 */
	public static Device.BatteryStatus getBatteryStatus(Device device) {
		if (device != null) {
			if (device.isACBattery()) {
				return Device.BatteryStatus.Normal;
			} else {
				float level = device.getBatteryLevel();
				if (level > 0 && level < 10) {
					return Device.BatteryStatus.Empty;
				} else if (level >= 10 && level <= 10.5f) {
					return Device.BatteryStatus.Low;
				} else if (level > 10.5f) {
					return Device.BatteryStatus.Normal;
				}
			}
		}
		return Device.BatteryStatus.Unknow;
	}
}
