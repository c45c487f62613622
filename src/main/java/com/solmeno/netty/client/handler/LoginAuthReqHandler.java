/*
 * Handles login. On activation it registers the channel context with the client so IDClient.write
 * can use it. A link response is answered with an auth request carrying the client's user name and
 * password and is not passed on. For an auth response, code 0 marks the host logged in, notifies
 * listeners and forwards the frame so the data sync starts. Any other code marks it logged out,
 * notifies listeners and destroys the client, which also stops reconnects.
 */
package com.solmeno.netty.client.handler;

import android.content.Intent;

import com.solmeno.data.Constants;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.netty.client.IDClient;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class LoginAuthReqHandler extends ChannelHandlerAdapter {

    private IDClient client;
    private FrameFactory frameFacrory;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        client = ctx.attr(IDClient.CLIENT_KEY).get();
        if (client == null) {
            throw new IllegalStateException("CLIENT KEY not supplied.");
        }
        // Must run before any write through IDClient.write, because write drops frames while no
        // context is set.
        client.setChannelContext(ctx);
        frameFacrory = FrameFactory.getInstance(client.getHostId());

        ctx.fireChannelActive();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        Frame f = (Frame) msg;
        if (f.getKey() == Constants.FrameKey.LINK_RSP) {
            ctx.writeAndFlush(frameFacrory.produceFrame(
                    Constants.FrameKey.AUTH_REQ, new DataField(
                            Constants.DataKey.NAME, client.getUserName()),
                    new DataField(Constants.DataKey.USER_PASSWD, client
                            .getPassword())));
        } else if (f.getKey() == Constants.FrameKey.AUTH_RSP) {
            // An auth response without a result field is dropped: nothing is stored, notified or
            // forwarded.
            if (f.hasDataField(Constants.DataKey.AUTH_RESULT)) {
                // Accepts any Number and narrows it to short, so an Integer 0 becomes 0. Removing
                // the field hides it from later handlers.
                short authResult = ((Number) f.removeDataFiled(Constants.DataKey.AUTH_RESULT).getData()).shortValue();
                if (authResult == 0) {
                    DataCenter.getHostBox(client.getHostId()).setLogined(true);
                    notifyAuthResult(client.getHostId(), authResult);
                    // 登陆成功
                    ctx.fireChannelRead(msg);
                } else {
                    DataCenter.getHostBox(client.getHostId()).setLogined(false);
                    notifyAuthResult(client.getHostId(), authResult);
                    // Destroying the client shuts its executor, so no reconnect with the refused
                    // credentials follows.
                    client.destroyClient();
                }
            }
        } else {
            ctx.fireChannelRead(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        ctx.fireExceptionCaught(cause);
    }

    /**
     * Broadcasts the host id and result code through DataCenter. The short result is widened to
     * int for the extra.
     */
    private void notifyAuthResult(long hostId, int authResult) {
        Intent intent = new Intent(DOOYAID2Sdk.ACTION_HOST_LOGIN_RESULT);
        intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, hostId);
        intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA2, authResult);
        DataCenter.dataNotify(intent);
    }
}
