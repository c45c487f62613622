/*
 * Netty outbound encoder typed to CloudFrame messages; its encode step only checks that the
 * message is not null and adds no bytes to the output buffer.
 */
package com.solmeno.netty.codec;

import com.solmeno.frame.CloudFrame;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class CloudFrameEncoder extends MessageToByteEncoder<CloudFrame> {

    @Override
    public void encode(ChannelHandlerContext ctx, CloudFrame msg, ByteBuf out) throws Exception {
        if (msg == null) {
            throw new Exception("The encode message is null");
        }

    }


}
