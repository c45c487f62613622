/*
 * First protocol handler. As soon as the channel is active it sends a link request identifying
 * this terminal as APHONE. When the link response arrives it stores the host version, if present,
 * on the host's HostBox and forwards the frame, which LoginAuthReqHandler answers with the login
 * request. On any exception it drops the host's frame factory, closes the channel, broadcasts a
 * lost-connection notice with the host id and forwards the exception.
 */
package com.solmeno.netty.client.handler;

import android.content.Intent;

import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.netty.client.IDClient;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class LinkReqHandler extends ChannelHandlerAdapter {

    private static final Logger Log =LoggerManager.getLogger(LinkReqHandler.class);
    /**
     * Copied from the client in channelActive and used by exceptionCaught and channelRead, so it
     * is 0 before activation.
     */
    private long hostId;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        IDClient client = ctx.attr(IDClient.CLIENT_KEY).get();
        if (client == null) {
            throw new IllegalStateException("CLIENT KEY not supplied.");
        }
        hostId = client.getHostId();
        ctx.writeAndFlush(FrameFactory.getInstance(hostId).produceFrame(
                Constants.FrameKey.LINK_REQ,
                new DataField(Constants.DataKey.CLIENT_TYPE,
                        Constants.TerminalType.APHONE.value())));
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        if (msg == null) {
            return;
        }
        Frame frame = (Frame) msg;
        if (frame.getKey() == Constants.FrameKey.LINK_RSP) {
            if (frame.hasDataField(Constants.DataKey.HOST_VERSION)) {
                HostBox host = DataCenter.getHostBox(hostId);
                // removeDataFiled takes the version out of the frame, so later handlers no longer
                // see it. The value is cast to String.
                host.setHostVersion((String) frame.removeDataFiled(
                        Constants.DataKey.HOST_VERSION).getData());
            }
            ctx.fireChannelRead(msg);
        } else {
            ctx.fireChannelRead(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        Log.e("LinkReqHandler,", cause);
        FrameFactory.removeInstance(hostId);
        // Closing the channel ends the closeFuture wait in IDClient.doLogin, which then reconnects
        // after its pause.
        ctx.close();
        notifyHostLoseConnection(hostId);
        ctx.fireExceptionCaught(cause);
    }

    private void notifyHostLoseConnection(long hostId) {
        Intent intent = new Intent(DOOYAID2Sdk.ACTION_HOST_LOSE_CONNECTION);
        intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, hostId);
        DataCenter.dataNotify(intent);
    }

}
