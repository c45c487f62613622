/*
 * Pipeline stage that requires a host id on the channel when it becomes active and looks up that
 * host's frame factory. It passes every read onward unchanged. On an exception it cancels a stored
 * scheduled task if there is one, shuts down the channel's executor and forwards the exception.
 */
package com.solmeno.netty.client.handler;

import com.solmeno.data.Constants;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameFactory;
import com.solmeno.netty.client.IDClient;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;

public class HeartBeatReqHandler extends ChannelHandlerAdapter {

    private static final Logger Log =LoggerManager.getLogger(HeartBeatReqHandler.class);
    private FrameFactory frameFacrory;

    private ScheduledFuture<?> heartBeatTaskFuture;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Throws if the channel was not given HOST_ID, which IDClient's initChannel sets.
        Long hostId = ctx.attr(IDClient.HOST_ID).get();
        if (hostId == null) {
            throw new IllegalStateException("HOST_ID value not supplied .");
        }

        // Forwarding the activation after the lookup lets later handlers such as LanDataRspHandler
        // run their own setup.
        frameFacrory = FrameFactory.getInstance(hostId);
        ctx.fireChannelActive();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        Frame f = (Frame) msg;
        // Both branches forward the frame, so frames of every key reach the later handlers.
        if (f.getKey() == Constants.FrameKey.AUTH_RSP) {
            ctx.fireChannelRead(msg);
        } else {
            ctx.fireChannelRead(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        if (heartBeatTaskFuture != null)
            heartBeatTaskFuture.cancel(true);
        ctx.executor().shutdownGracefully();
        ctx.fireExceptionCaught(cause);
    }

}
