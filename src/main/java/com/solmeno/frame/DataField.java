/*
 * Holds one typed key/value entry and its encoded length for use in frames. The constructor
 * chooses the length from the key's type: 1 for Byte and UInt8, 2 for UInt16, 4 for UInt32, the
 * array size for Bytes, the encoded byte count for String and 0 for Unknow. The stored length is
 * not recomputed when data changes later. Equality compares data, key identity and length.
 */
package com.solmeno.frame;

import com.solmeno.data.Constants;
import com.solmeno.id2.sdk.SDKConfig;

import io.netty.buffer.ByteBufUtil;

import java.io.Serializable;
import java.nio.charset.Charset;

public class DataField<T> implements Serializable {
	
	private static final long serialVersionUID = -1L;
	/**
	 * Public and not final, so String lengths use whatever charset it holds when each field is
	 * constructed.
	 */
	public static Charset DEFAULT_CHARSET = SDKConfig.DEFAULT_CHARSET;
	
	
	private Constants.DataKey key;
	private int length;
	private T data;

	public DataField(Constants.DataKey key,T data) throws NullPointerException {
		if (key ==null||data == null) {
			throw new NullPointerException("key is null");
		}
		
		this.key = key;
		this.data = data;
		
		// The Bytes and String cases cast data, so data not matching the key type throws
		// ClassCastException; with a UTF-8 charset a String "héllo" gives length 6.
		switch (key.getType()) {
		case Byte:
			setLength(1);
			break;
		case UInt8:
			setLength(1);
			break;
		case UInt16:
			setLength(2);
			break;
		case UInt32:
			setLength(4);
			break;
		case Bytes:
			setLength(((byte[])data).length);
			break;
		case String:
			setLength(((String)data).getBytes(DEFAULT_CHARSET).length);
			break;
		case Unknow:
			setLength(0);
			break;

		default:
			break;
		}
	}
	
	public Constants.DataKey getKey() {
		return key;
	}
	public void setKey(Constants.DataKey key) throws NullPointerException {
		if (key == null) {
			throw new NullPointerException("key is null");
		}
		this.key = key;
	}
	
	public T getData() {
		return data;
	}
	
	
	/**
	 * Null is ignored, and length is left as is, so replacing a 3-byte array with a 5-byte one
	 * still reports 3 until setLength is called.
	 */
	public void setData(T data) {
		if (data != null) {
			this.data = data;
		}
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + length;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DataField<?> other = (DataField<?>) obj;
		if (data == null) {
			if (other.data != null) {
				return false;
			}
		} else if (!data.equals(other.data)) {
			return false;
		}
		if (key != other.key) {
			return false;
		}
		if (length != other.length) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		String desc = null;
		if (data instanceof byte[]) {
			// Byte arrays print as lowercase hex, e.g. {0x0A, 0xFF} becomes "0aff"; other data
			// uses its own toString.
			desc = ByteBufUtil.hexDump((byte[])data);
		}else {
			desc = data.toString();
		}
		return String.format("%s:%s", key,desc);
	}
	
	
	
	
	
}
