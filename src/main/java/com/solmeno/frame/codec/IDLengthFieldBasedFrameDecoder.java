package com.solmeno.frame.codec;

import io.netty.buffer.ByteBuf;

import java.nio.ByteOrder;

/**
 * The length-field framing of the netty client, for bytes that arrive outside a channel: decode
 * takes one whole frame from the buffer, or returns null while the frame is incomplete.
 */
public class IDLengthFieldBasedFrameDecoder extends com.solmeno.netty.codec.IDLengthFieldBasedFrameDecoder {

	public IDLengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength,
			int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean failFast,
			int tailerLength) {
		super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength,
				lengthAdjustment, initialBytesToStrip, failFast, tailerLength);
	}

	public Object decode(ByteBuf in) throws Exception {
		return decode(null, in);
	}
}
