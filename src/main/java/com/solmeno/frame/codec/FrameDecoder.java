/*
 * Turns one length-delimited chunk, cut out by the parent decoder, into a Frame. The chunk holds a
 * fixed header (a 12-byte start mark, then length, frame key, frame number and reserved bytes),
 * then a run of type-length-value data fields converted according to each key's declared type,
 * then an end mark byte and a checksum byte. Returns null when no complete chunk is ready yet or
 * when parsing fails.
 */
package com.solmeno.frame.codec;

import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.HostBox;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.ByteOrder;

public class FrameDecoder extends IDLengthFieldBasedFrameDecoder {
	private Logger Log = LoggerManager.getLogger(FrameDecoder.class);

	public FrameDecoder(ByteOrder byteOrder, int maxFrameLength,
			int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean failFast,
			int tailerLength) {
		super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength,
				lengthAdjustment, initialBytesToStrip, failFast, tailerLength);
	}

	@Override
	public Object decode(ByteBuf in) throws Exception {
		// The parent returns null until a whole frame is buffered, and that null is passed
		// straight back to the caller.
		ByteBuf buf = (ByteBuf) super.decode(in);
		Frame f = null;
		if (buf == null) {
			return f;
		}
		try {
			f = new Frame();
			byte[] startMark = new byte[12];
			buf.readBytes(startMark);
			f.setFrameStartMark(startMark);
			f.setLenght(buf.readUnsignedShort());
			f.setKey(Constants.FrameKey.valueOf(buf.readUnsignedShort()));

			HostBox box = DataCenter.getHostBox(f.getHostId());
			// The hex dump covers only the unread bytes, so it starts at the frame number, after
			// the start mark, length and key.
			Log.d("%s, %s", (box != null ? box.getMacAddr() : ""), f.getKey().toString() + ":" + ByteBufUtil.hexDump(buf));
			DataCenter.saveFrameHex(true, f.getKey().toString() + ":" + ByteBufUtil.hexDump(buf));

			f.setFrameNo(buf.readUnsignedShort());
			// Reads into the Frame's own reserved array, so that array's size decides how many
			// header bytes are consumed here.
			buf.readBytes(f.getReserved()); // reserved

			// Stops once two or fewer bytes remain, which leaves exactly the end mark and checksum
			// bytes for the two reads after the loop.
			while (buf.readerIndex() + 2 < buf.writerIndex()) {
				DataField<?> field = null;
				int dataType = buf.readUnsignedShort();
				Constants.DataKey key = Constants.DataKey.valueOf(dataType);
				int length = buf.readUnsignedShort();
				byte[] data = new byte[length];
				buf.readBytes(data);
				// Byte keeps only the first data byte, while Bytes and Unknow keep the raw array
				// as read.
				switch (key.getType()) {
				case Byte:
					field = new DataField<Byte>(key, Byte.valueOf(data[0]));
					break;
				case UInt8:
					field = new DataField<>(key, DataUtils.bytesToUInt8(data));
					break;
				case UInt16:
					field = new DataField<>(key, DataUtils.bytesToUInt16(data));
					break;
				case UInt32:
					field = new DataField<>(key, DataUtils.bytesToUInt32(data));
					break;
				case Bytes:
					field = new DataField<byte[]>(key, data);
					break;
				case String:
					field = new DataField<String>(key, new String(data, DataField.DEFAULT_CHARSET));
					break;
				case Unknow:
					field = new DataField<byte[]>(key, data);
					Log.w("Unknow dataType:0x%X", dataType);
					break;
				}
				field.setLength(length);
				f.putDataField(field);
				Log.d("%s", field);
			}
			f.setFrameEndMark(buf.readByte());
			f.setCheckSum(buf.readByte());
		} catch (Exception e) {
			Log.d(e);
			f = null;
		}

		return f;
	}
}
