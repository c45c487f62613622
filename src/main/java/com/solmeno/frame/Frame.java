/*
 * Holds one protocol frame: start marker, frame key, length, frame number, send sequence number,
 * reserved bytes, an ordered list of DataField entries, end mark and checksum, plus host id, send
 * time and resend bookkeeping. The DataField list is the shared state, and adding, looking up,
 * removing and clearing entries all lock on the list object itself. Entries are found by key
 * (first match) or by index. Equality and hashing use only hostId and gizSendSnNo, so two frames
 * from the same host with the same send sequence number match regardless of payload. Other scalar
 * fields are unsynchronized except resendCount.
 */
package com.solmeno.frame;

import com.solmeno.data.Constants;
import com.solmeno.id2.sdk.SDKConfig;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Frame implements Cloneable, Serializable {
	/**
	 * Twelve bytes, matching FRAME_START_DELIMETER_LENGTH.
	 */
	public static final byte[] FRAME_START_BYTES = new byte[] { 'S', 'm', 'a',
			'r', 't', '_', 'I', 'd', '1', '_', 'y', ':' };
	public static final short FRAME_START = -1;
	public static final byte FRAME_END = (byte) 0xFF;
	public static final byte FRAME_RESERVE_LENGTH = 6;
	public static final ByteOrder ID_DEFAULT_ORDER = SDKConfig.DEFAULT_BYTE_ORDER;
	public static final int FRAME_START_DELIMETER_LENGTH = 12;
	public static final int MIN_FRAME_LENGTH = 14;

	private static final long serialVersionUID = -1L;
	/**
	 * Starts as a reference to the shared static array; clone gives each copy its own array.
	 */
	private byte[] frameStartMark = FRAME_START_BYTES;
	private Constants.FrameKey key;
	private int lenght;
	private int frameNo;
	private int gizSendSnNo;
	private boolean failNotify;
	/**
	 * Six zero bytes, matching FRAME_RESERVE_LENGTH.
	 */
	private byte[] reserved = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Also serves as the lock for list operations; only clone assigns a new list, and only to the
	 * copy.
	 */
	private ArrayList<DataField<?>> data = new ArrayList<DataField<?>>();
	private int frameEndMark = -1;
	private int checkSum;
	private long hostId;
	private long sendTime;

	private boolean isNeedResend = false;
	/**
	 * Read and incremented through synchronized methods on the frame, while isNeedResend is a
	 * plain field.
	 */
	private int resendCount = 0;
	

	public byte[] getFrameStartMark() {
		return frameStartMark;
	}

	public void setFrameStartMark(byte[] frameStartMark) {
		this.frameStartMark = frameStartMark;
	}

	public Constants.FrameKey getKey() {
		return key;
	}

	public void setKey(Constants.FrameKey key) {
		this.key = key;
	}

	public int getLenght() {
		return lenght;
	}

	public void setLenght(int lenght) {
		this.lenght = lenght;
	}

	public int getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(int frameNo) {
		this.frameNo = frameNo;
	}

	public int getGizSendSnNo() {
		return gizSendSnNo;
	}

	public void setGizSendSnNo(int gizSendSnNo) {
		this.gizSendSnNo = gizSendSnNo;
	}

	public boolean isFailNotify() {
		return failNotify;
	}

	public void setFailNotify(boolean failNotify) {
		this.failNotify = failNotify;
	}

	public byte[] getReserved() {
		return reserved;
	}

	public void setReserved(byte[] reserved) {
		this.reserved = reserved;
	}

	public ArrayList<DataField<?>> getData() {
		// Shallow copy: the list is new but the DataField objects are shared with the frame.
		return new ArrayList<DataField<?>>(data);
	}

	public void setData(ArrayList<DataField<?>> data) {
		synchronized (this.data) {
			this.data.clear();
			// Null or empty input leaves the frame with no data fields.
			if (data != null && !data.isEmpty()) {
				this.data.addAll(data);
			}
		}
	}

	public int getFrameEndMark() {
		return frameEndMark;
	}

	public void setFrameEndMark(int frameEndMark) {
		this.frameEndMark = frameEndMark;
	}

	public int getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(int checkSum) {
		this.checkSum = checkSum;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public Frame() {

	}

	/**
	 * Copies the elements, so later changes to the caller's list do not affect the frame.
	 */
	public Frame(Constants.FrameKey key, int frameNo,
			ArrayList<DataField<?>> data) {
		this.key = key;
		this.frameNo = frameNo;
		this.data.clear();
		if (data != null && !data.isEmpty()) {
			this.data.addAll(data);
		}
	}

	public void putDataField(DataField<?> data) {
		if (data == null) {
			throw new NullPointerException("data is null ");
		}
		synchronized (this.data) {
			this.data.add(data);
		}
	}

	/**
	 * A call with no arguments resolves here and throws; individual null elements in the array are
	 * added as they are.
	 */
	public void putDataField(DataField<?>... data) {
		if (data == null || data.length == 0) {
			throw new NullPointerException("data is null or data is empty");
		}
		synchronized (this.data) {
			for (DataField<?> datafield : data) {
				this.data.add(datafield);
			}
		}
	}

	/**
	 * An ArrayList argument resolves to this overload; an empty list throws NullPointerException,
	 * not IllegalArgumentException.
	 */
	public void putDataField(List<DataField<?>> data) {
		if (data == null || data.size() == 0) {
			throw new NullPointerException("data is null or data is empty");
		}
		synchronized (this.data) {
			for (DataField<?> datafield : data) {
				this.data.add(datafield);
			}
		}
	}

	public void emptyData() {
		synchronized (this.data) {
			this.data.clear();
		}
	}

	public int getDataCount() {
		int count = 0;
		synchronized (this.data) {
			count = this.data.size();
		}
		return count;
	}

	/**
	 * Returns the first field whose key is the same reference, or null when none matches.
	 */
	public DataField<?> getDataField(Constants.DataKey key)
			throws NullPointerException {
		if (key == null) {
			throw new NullPointerException("key is null");
		}
		synchronized (this.data) {
			for (DataField<?> datafield : this.data) {
				if (datafield.getKey() == key) {
					return datafield;
				}
			}
			return null;
		}
	}

	public DataField<?> getDataField(int index) throws IllegalArgumentException {
		// Out-of-range indexes give IllegalArgumentException instead of the list's
		// IndexOutOfBoundsException.
		if (index < 0 || index >= getDataCount()) {
			throw new IllegalArgumentException(
					"Index out of the data size range.");
		}
		synchronized (this.data) {
			return this.data.get(index);
		}
	}

	public DataField<?> removeDataFiled(Constants.DataKey key) {
		if (key == null) {
			throw new NullPointerException("key is null");
		}
		synchronized (this.data) {
			// Removing through the iterator avoids ConcurrentModificationException; only the first
			// match goes and later fields with the same key stay.
			for (Iterator<DataField<?>> iterator = this.data.iterator(); iterator
					.hasNext();) {
				DataField<?> dataField = iterator.next();
				if (dataField.getKey() == key) {
					iterator.remove();
					return dataField;
				}
			}
		}
		return null;
	}

	public DataField<?> removeDataFiled(int index) {
		if (index < 0 || index >= getDataCount()) {
			throw new IllegalArgumentException(
					"Index out of the data size range.");
		}
		synchronized (this.data) {
			return this.data.remove(index);
		}
	}

	public DataField<?> getHeadDataField() {
		// Returns null on an empty frame rather than throwing.
		if (getDataCount() > 0) {
			synchronized (this.data) {
				return this.data.get(0);
			}
		} else {
			return null;
		}
	}

	public boolean hasDataField(Constants.DataKey key) {
		// A null key gives false, whereas getDataField(null) throws.
		if (key == null) {
			return false;
		}
		synchronized (this.data) {
			for (DataField<?> datafield : data) {
				if (key == datafield.getKey()) {
					return true;
				}
			}
			return false;
		}
	}

	public long getSendTime() {
		return sendTime;
	}

	/**
	 * Returns this so calls chain, e.g. frame.setSendTime(t).setNeedResend(true).
	 */
	public Frame setSendTime(long sendTime) {
		this.sendTime = sendTime;
		return this;
	}

	public boolean isNeedResend() {
		return isNeedResend;
	}

	public Frame setNeedResend(boolean isNeedResend) {
		this.isNeedResend = isNeedResend;
		return this;
	}

	public synchronized int getResendCount() {
		return resendCount;
	}

	public synchronized void incResendCount() {
		this.resendCount++;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The long sum is narrowed to its low 32 bits; for hostId 5 and gizSendSnNo 2: 31+5=36,
		// then 31*36+2=1118.
		int result = (int) (prime + hostId);
		result = prime * result + gizSendSnNo;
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
		Frame other = (Frame) obj;
		// Key, frame number and data fields are ignored, matching hashCode, so a resent frame
		// equals its earlier instance.
		if (other.hostId != hostId) {
			return false;
		}
		if (other.gizSendSnNo != gizSendSnNo) {
			return false;
		}
		return true;
	}

	@Override
	public Frame clone() {
		try {
			Frame copy = (Frame) super.clone();
			// The copy gets its own list, so adding or removing fields does not affect the
			// original, but each DataField is shared, so setData on one shows in both.
			copy.data = (ArrayList<DataField<?>>) this.data.clone();
			copy.reserved = this.reserved.clone();
			copy.frameStartMark = this.frameStartMark.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Frame.clone()", e);
		}
	}

}
