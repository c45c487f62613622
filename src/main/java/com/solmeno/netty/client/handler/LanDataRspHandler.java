/*
 * Last handler in the pipeline. It drives the initial data sync after login and hands received
 * frames to the shared FrameConsumer. Each response triggers the next request: the auth response
 * asks for hub info and the room list, rooms lead to devices, devices to scenes and scenes to
 * timers. Every frame except the auth response is also pushed to the consumer. Errors while
 * handling one frame are logged, so reading continues.
 */
package com.solmeno.netty.client.handler;

import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameConsumer;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.netty.client.IDClient;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class LanDataRspHandler extends ChannelHandlerAdapter {

    private static final Logger Log =LoggerManager.getLogger(HeartBeatReqHandler.class);

    private IDClient idClient;

    private FrameFactory frameFacrory;

    private FrameConsumer frameConsumer;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Reads the client from the channel attribute set in initChannel. It caches the host's
        // frame factory and the consumer that channelRead uses.
        super.channelActive(ctx);
        idClient = ctx.attr(IDClient.CLIENT_KEY).get();
        if (idClient == null) {
            throw new IllegalStateException("CLIENT KEY not supplied.");
        }
        frameFacrory = FrameFactory.getInstance(idClient.getHostId());
        frameConsumer = FrameConsumer.getInstance();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        // Drops the host's cached frame factory. Because this is the last handler, the exception
        // goes no further.
        FrameFactory.removeInstance(idClient.getHostId());
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        if (msg == null) {
            return;
        }
        try {
            Frame f = (Frame) msg;
            Constants.FrameKey key = f.getKey();
            // A null key would make the switch throw NullPointerException, which the catch below
            // logs.
            switch (key) {
                // LoginAuthReqHandler forwards an AUTH_RSP only when the result is 0, so the sync
                // starts only after a successful login. The hub-info request carries the wireless
                // key selected by SDKConfig.PROTOCOL_TYPE, and the auth response itself is not
                // pushed to the consumer.
                case AUTH_RSP:
                    // 登陆响应,请求房间列表
                    ctx.writeAndFlush(frameFacrory.produceFrame(Constants.FrameKey.READ_HUB_INFO_REQ, new DataField(
                            Constants.DataKey.WIFI_SECRET_KEY, HostBox.WirelessKey.valueOf(SDKConfig.PROTOCOL_TYPE).value())));
                    ctx.writeAndFlush(frameFacrory
                            .produceFrame(Constants.FrameKey.ROOM_LSIT_REQ));
                    break;
                // Each list response first requests the next list and then queues itself for the
                // consumer.
                case ROOM_LIST_RSP:
                    // 房间列表响应，请求设备列表
                    ctx.writeAndFlush(frameFacrory
                            .produceFrame(Constants.FrameKey.DEVICE_LIST_REQ));
                    frameConsumer.pushFrame(f);
                    break;
                case DEVICE_LIST_RSP:
                    // 设备列表响应，请求场景列表
                    ctx.writeAndFlush(frameFacrory
                            .produceFrame(Constants.FrameKey.SCENE_LIST_REQ));
                    frameConsumer.pushFrame(f);
                    break;
                case SCENE_LIST_RSP:
                    // 场景列表响应，请求定时列表
                    ctx.writeAndFlush(frameFacrory
                            .produceFrame(Constants.FrameKey.TIMER_LIST_REQ));
                    frameConsumer.pushFrame(f);
                    break;
                // Any other key, including the reply to the timer list request, goes to the
                // consumer unchanged.
                default:
                    frameConsumer.pushFrame(f);
                    break;
            }
        } catch (Exception e) {
            // Catching here keeps one bad frame from reaching exceptionCaught.
            Log.e("LanDataRspHandler",e);
        }

    }
}
