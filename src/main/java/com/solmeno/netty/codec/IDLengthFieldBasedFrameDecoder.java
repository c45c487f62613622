package com.solmeno.netty.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

/**
 * Cuts whole frames out of the byte stream by their length field. A frame is lengthFieldOffset +
 * lengthFieldLength + the length value + lengthAdjustment + tailerLength bytes, where tailerLength
 * counts trailing bytes the length field leaves out. Frames come out in the given byte order.
 */
public class IDLengthFieldBasedFrameDecoder extends LengthFieldBasedFrameDecoder {
    private final ByteOrder byteOrder;

    public IDLengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast, int tailerLength) {
        super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment + tailerLength, initialBytesToStrip, failFast);
        this.byteOrder = byteOrder;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        return super.decode(ctx, in);
    }

    /**
     * Copies the frame without the channel context, so decoding works outside a pipeline too.
     */
    @Override
    protected ByteBuf extractFrame(ChannelHandlerContext ctx, ByteBuf buffer, int index, int length) {
        return Unpooled.buffer(length).order(byteOrder).writeBytes(buffer, index, length);
    }
}
