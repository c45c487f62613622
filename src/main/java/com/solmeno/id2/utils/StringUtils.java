/*
 * Converts between byte arrays and uppercase hex text, two characters per byte.
 */
package com.solmeno.id2.utils;

public class StringUtils {

	// 字节数组到十六进制字符串
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (Integer i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps negative bytes into 0 to 255, e.g. -1 becomes "ff", then
			// "FF". A single digit gets a leading zero, so 10 becomes "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	// 十六进制字符串到字节数组
	public static byte[] parseHexStr2Byte(String hexStr) {
		// An empty string gives null. An odd final character is ignored, so "ABC" yields one byte,
		// 0xAB. A non-hex character throws NumberFormatException.
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (Integer i = 0; i < hexStr.length() / 2; i++) {
			Integer high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			Integer low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}
