/*
 * Byte-level helpers: number and byte conversions in the Frame.ID_DEFAULT_ORDER byte order,
 * eight-byte IDs, a CRC16 checksum, MD5 hex digests and AES text encryption to hex. They also pack
 * week-repeat flags and dimmer settings into integer and byte values. The number conversions each
 * go through a short-lived unpooled Netty buffer that is released before returning.
 */
package com.solmeno.data;

import android.text.TextUtils;

import com.solmeno.frame.Frame;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2.utils.StringUtils;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataUtils {
	
	private static final String VIPARA = "0102030405060708";
	private static final String bm = "UTF-8";
	private static final Logger Log = LoggerManager.getLogger(DataUtils.class);

	public static byte[] longToBytes(long l){
		ByteBuf buf = Unpooled.buffer(Long.SIZE / 8).order(Frame.ID_DEFAULT_ORDER);
		buf.writeLong(l);
		byte[] bs = new byte[Long.SIZE / 8];
		buf.readBytes(bs);
		buf.release();
		return bs;
	}
	
	public static byte[] intToBytes(int i){
		ByteBuf buf = Unpooled.buffer(Integer.SIZE / 8).order(Frame.ID_DEFAULT_ORDER);
		buf.writeLong(i);
		byte[] bs = new byte[Integer.SIZE / 8];
		buf.readBytes(bs);
		buf.release();
		return bs;
	}
	
	public static long bytesToLong(byte[] b){
		if(b == null || b.length == 0) 
			throw new IllegalArgumentException("b is null or length is 0");
		ByteBuf buf = Unpooled.buffer(Long.SIZE / 8).order(Frame.ID_DEFAULT_ORDER);
		buf.writeBytes(b);
		long ret = 0L;
		// Short input gets zero bytes after it, so in little-endian order {0x01, 0x02} reads as
		// 0x0201, and in big-endian order as 0x0102000000000000; beyond 8 bytes only the first 8
		// are read.
		if(b.length < (Long.SIZE / 8)){
			for(int i = b.length; i < (Long.SIZE / 8); i++){
				buf.writeByte(0);
			}
		}
		ret = buf.readLong();
		buf.release();
		return ret;
	}
	
	/**
	 * 字节数组->无符号8位
	 * @param b
	 * @return
	 */
	public static short bytesToUInt8(byte[] b){
		// Only the first byte is read, widened so that 0xFF gives 255 rather than -1.
		if(b == null || b.length < 1) throw new IllegalArgumentException("b is null r length is less than 8");
		ByteBuf buf = Unpooled.buffer(1).order(Frame.ID_DEFAULT_ORDER);
		buf.writeBytes(b);
		short ret = buf.readUnsignedByte();
		buf.release();
		return ret;
	}
	
	public static int bytesToUInt16(byte[] b){
		if(b == null || b.length < 2) throw new IllegalArgumentException("b is null");
		ByteBuf buf = Unpooled.buffer(2).order(Frame.ID_DEFAULT_ORDER);
		buf.writeBytes(b);
		if(b.length < 2){
			for(int i = b.length; i < 2; i++){
				buf.writeByte(0);
			}
		}
		// Only the first two bytes count, giving 0..65535, so {0xFF, 0xFF} gives 65535.
		int ret = buf.readUnsignedShort();
		buf.release();
		return ret;
	}
	
	/**
	 * Returns long so the full unsigned range up to 4294967295 fits; an empty array pads to four
	 * zero bytes and yields 0.
	 */
	public static long bytesToUInt32(byte[] b){
		if(b == null)
			throw new IllegalArgumentException("b is null");
		ByteBuf buf = Unpooled.buffer(4).order(Frame.ID_DEFAULT_ORDER);
		buf.writeBytes(b);
		if(b.length < 4){
			for(int i = b.length; i < 4; i++){
				buf.writeByte(0);
			}
		}
		long ret = buf.readUnsignedInt();
		buf.release();
		return ret;
	}
	
	/**
	 * 8个字节，前面4个字节表示手机，后面4个字节表示创建的时间
	 * @return
	 */
	public static byte[] generateID(){
		byte[] bytes = new byte[8];
		// With a phone ID, its bytes fill the start and bytes 4..7 are then overwritten by the
		// first four bytes of the nanosecond clock's encoding; an ID longer than 8 bytes makes
		// arraycopy throw.
		if(!TextUtils.isEmpty(SDKConfig.TELEPHONE_ID)){
			byte[] tempBytes = SDKConfig.TELEPHONE_ID.getBytes(SDKConfig.DEFAULT_CHARSET);
			System.arraycopy(tempBytes, 0, bytes, 0, tempBytes.length);
			byte[] time = DataUtils.longToBytes(System.nanoTime());
			System.arraycopy(time, 0, bytes, 4, 4);
		}else{
			// Without a phone ID, all 8 bytes are the current millisecond time.
			byte[] tempBytes = DataUtils.longToBytes(System.currentTimeMillis());
			System.arraycopy(tempBytes, 0, bytes, 0, tempBytes.length);
		}
		return bytes;
	}
	
	/**
	 * 计算给定数据的CRC16校验值
	 * @param data
	 * @return
	 */
	public static int caculateCRC16(byte[] data){
		// CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001, shifted low bit first;
		// the masks keep crc within 16 bits, an empty array returns 0xFFFF and null throws.
		int crc = 0xFFFF;
		for(int i = 0; i < data.length; i++){
			crc = crc ^ (data[i] & 0xFF);
			crc = crc & 0xFFFF;
			for(int j = 0; j < 8; j++){
				if((crc & 0x0001) != 0){
					crc = ((crc >> 1) & 0xFFFF) ^ 0xA001;
					crc = crc & 0xFFFF;
				}else{
					crc = (crc >> 1) & 0xFFFF;
				}
			}
		}
		return crc;
	}
	
	/**
	 * 采用MD5算法给数据进行散列，散列是单向不可逆的
	 * @param data
	 * @return
	 */
	public static String md5(byte[] data){
		if(data == null || data.length == 0) 
			throw new IllegalArgumentException("data is null or data.length() == 0");
		String ret = null;
		try {
			// The 16-byte digest becomes 32 hex characters; any failure is logged and gives null
			// instead of an exception.
			MessageDigest md = MessageDigest.getInstance("md5");
			byte[] buf = md.digest(data);
			ret = ByteBufUtil.hexDump(buf);
		} catch (Exception e) {
			Log.e(e);
		}
		return ret;
	}
	
	/**
	 * 加密
	 * 
	 * @param cleartext
	 * @param keyValue
	 *            密钥
	 * @return 16进制字符串形式
	 * @throws Exception
	 */
	public static String encryptWithAndroid(String cleartext, String keyValue)
			throws Exception {
		// Only the first 16 characters form the key, so a shorter keyValue throws; with ASCII
		// characters this yields the 16 bytes AES-128 needs.
		String keyString = keyValue.substring(0,16);
		// decryptWithAndroid builds the same IV, which it needs to reverse this.
		IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);

		// Cleartext is UTF-8 encoded and padded to whole 16-byte blocks, so 5 characters become
		// one block before hex encoding.
		byte[] encryptedData = cipher.doFinal((cleartext.getBytes(bm)));
		return StringUtils.parseByte2HexStr(encryptedData);
	}

	/**
	 * 解密
	 * 
	 * @param encrypted
	 * @param keyValue
	 * @return
	 * @throws Exception
	 */
	public static String decryptWithAndroid(String encrypted, String keyValue)
			throws Exception {
		String keyString = keyValue.substring(0,16);
		byte[] encrypredData = StringUtils.parseHexStr2Byte(encrypted);
		IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
		// This reverses the hex, CBC and padding steps of encryptWithAndroid; a different key or
		// altered text can fail the padding check and throw.
		byte[] decryptedData = cipher.doFinal(encrypredData);
		return new String(decryptedData,bm);
	}
	
	/**
	 * 根据给定的boolean列表生成要设置的重复时间, 列表中的各项从第1位起依次对应
	 * 列表为空时返回0, 全部不重复时返回1
	 * @param repeates
	 * @return
	 */
	public static int getWeekRepeateValue(List<Boolean> repeates){
		int ret = 0;
		if(repeates != null && !repeates.isEmpty()){
			int i = 1;
			for (boolean repeat : repeates) {
				// List index i sets bit i + 1, leaving bit 0 as the no-repeat marker, so [true,
				// false, true] gives 2 | 8 = 10; a null element throws on unboxing.
				ret |= (repeat ? (1 << i) : 0);
				i++;
			}
			
			// 全部不重复时置最低位
			if(ret == 0){
				// All false gives 1, while a null or empty list gives 0, so the two cases stay
				// distinct.
				ret |= 0x1;
			}
		}
		
		return ret;
	}
	
	/**
	 * 根据周几重复的数值, 返回对应的重复boolean值
	 * 第1-7位依次对应数组的第0-6项, 表示这一天是否重复
	 * @param weekRepeateVal
	 * @return
	 */
	public static boolean[] getWeekRepeateBoolValue(int weekRepeateVal){
		boolean[] ret = new boolean[7];
		Arrays.fill(ret, 0, ret.length, false);
		// Bit i maps to index i - 1 and bit 0 is ignored, so 10 gives [true, false, true, false,
		// false, false, false] and 1 gives all false.
		for(int i = 1; i < 8; i++){
			ret[i - 1] = ((weekRepeateVal >> i) & 1) == 1;
		}
		return ret;
	}
	
	/**
	 * 根据给定的数据生成设置智能调光灯百分比运行时间、角度运行时间的参数
	 * @param percentRunningEnable 百分比运行时间是否生效
	 * @param angleRunningEnable 角度运行时间是否生效
	 * @param percent 百分比运行时间无效可以传一个0-100的范围的值
	 * @param angle 角度运行时间,范围:0-180
	 * @return
	 */
	public static byte[] getPercentRunningLightDimmerData(boolean percentRunningEnable, 
			boolean angleRunningEnable, short percent, short angle){
		
		// Out-of-range values are clamped rather than rejected, so a percent of 150 becomes 100.
		if(percent > 100) percent = 100;
		if(percent < 0) percent = 0;
		if(angle > 180) angle = 180;
		if(angle < 0) angle = 0;
		
		//必须为3个字节的
		byte[] bytes = new byte[3];
		byte temp = 0;
		
		// Byte 0 holds the enable flags in bits 0 and 1, so (true, false, 50, 120) gives {0x01,
		// 0x32, 0x78}.
		temp |= (byte)(percentRunningEnable ? 0x1 : 0x0);
		temp |= (byte)(angleRunningEnable ? 0x2 : 0x0);
		
		bytes[0] = temp;
		bytes[1] = (byte)percent;
		// Angles above 127 are negative as Java bytes but keep their bit pattern, so 180 is sent
		// as 0xB4.
		bytes[2] = (byte)angle;
		
		return bytes;
	}

}
