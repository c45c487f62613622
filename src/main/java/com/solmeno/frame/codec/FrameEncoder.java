/*
 * Serialises a Frame into the layout the decoder reads: the header, one type-length-value entry
 * per data field, an end mark and a checksum. The frame is built in a scratch buffer first. Its
 * length field and checksum byte are then patched in place, and only the finished bytes are copied
 * to the caller's buffer.
 */
package com.solmeno.frame.codec;

import com.solmeno.data.HostBox;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

public class FrameEncoder {
	private Logger Log = LoggerManager.getLogger(FrameEncoder.class);

	public void encode(Frame msg, ByteBuf out) throws Exception {
		if (msg == null) {
			throw new NullPointerException("msg can not be null");
		}

		ByteBuf src = Unpooled.buffer();
		src = src.order(Frame.ID_DEFAULT_ORDER);
		src.writeBytes(msg.getFrameStartMark());
		src.writeShort(msg.getLenght());
		src.writeShort(msg.getKey().getValue());
		src.writeShort(msg.getFrameNo());
		src.writeBytes(msg.getReserved());
		try {
			for (DataField<?> f : msg.getData()) {
				src.writeShort(f.getKey().getValue());
				// The length written is the field's stored length, not a count of the payload
				// bytes written below.
				src.writeShort(f.getLength());
				switch (f.getKey().getType()) {
				case Byte:
				case UInt8:
					// Only the low 8 bits of the value reach the buffer.
					src.writeByte(((Number) f.getData()).shortValue());
					break;
				case UInt16:
					src.writeShort(((Number) f.getData()).intValue());
					break;
				case UInt32:
					src.writeInt(((Number) f.getData()).intValue());
					break;
				case Bytes:
					src.writeBytes((byte[]) f.getData());
					break;
				case String:
					src.writeBytes(((String) f.getData()).getBytes(DataField.DEFAULT_CHARSET));
					break;
				case Unknow:
					Log.w("%s unknow type", f);
					break;
				}
				Log.i("%s", f);
			}
			src.writeByte(msg.getFrameEndMark());
			src.writeByte(msg.getCheckSum());

			// Offset 12 is the length field right after the 12-byte start mark, and its value
			// counts every byte after it. With no data fields and R reserved bytes the frame is
			// 20+R bytes long, so the length is 6+R.
			src.setShort(12, src.writerIndex() - 14);
			// Overwrites the checksum byte written above with the sum computed over the finished
			// frame.
			src.setByte(src.writerIndex() - 1, getCheckSum(src));

			HostBox box = DataCenter.getHostBox(msg.getHostId());
			Log.i("%s,%s", (box != null ? box.getMacAddr() : ""), msg.getKey().toString() + ":" + ByteBufUtil.hexDump(src));
			DataCenter.saveFrameHex(false, msg.getKey().toString() + ":" + ByteBufUtil.hexDump(src));

			// This copy is the only write to out, so if anything above throws, the error is logged
			// and out receives nothing.
			out.writeBytes(src);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Sums the unsigned bytes from offset 14 up to the byte before the last, modulo 256. For
	 * example, 0x10, 0xF5 and 0x20 sum to 293, which gives 37. The reader index is restored
	 * afterwards so that the later copy includes the whole frame.
	 */
	private byte getCheckSum(ByteBuf frame) {
		if (frame == null || frame.writerIndex() < 14) {
			throw new IllegalStateException("frame is null or frame in invalide");
		}
		int ret = 0;
		int readIndex = frame.readerIndex();
		frame.skipBytes(14);
		for (int i = frame.readerIndex(); i < frame.writerIndex() - 1; i++) {
			ret += frame.readUnsignedByte();
		}
		frame.readerIndex(readIndex);
		return (byte) (ret % 256);
	}
}
