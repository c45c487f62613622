/*
 * Frame decoder that adds nothing to its IDLengthFieldBasedFrameDecoder parent: the constructor
 * passes all eight settings straight through, and decode returns whatever the parent yields for
 * the inbound buffer.
 */
package com.solmeno.netty.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteOrder;

public class CloudFrameDecoder extends IDLengthFieldBasedFrameDecoder {

    public CloudFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast, int tailerLength) {
        super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast, tailerLength);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        return super.decode(ctx, in);
    }


}
