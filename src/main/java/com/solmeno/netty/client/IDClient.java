/*
 * Keeps one TCP connection to a host and reconnects when it drops. login hands doLogin to an
 * executor. doLogin builds a Netty pipeline, connects, blocks until the channel closes, waits 30
 * seconds and calls login again, so attempts repeat until the executor is shut down. Each channel
 * carries this client and its host id as attributes so the handlers can find them. The auth
 * handler stores the channel context back here, and write then uses it to send frames.
 * destroyClient stops the executor, closes the channel and shuts down the event loop.
 */
package com.solmeno.netty.client;

import com.solmeno.data.Constants;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameConsumer;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.netty.client.handler.HeartBeatReqHandler;
import com.solmeno.netty.client.handler.LanDataRspHandler;
import com.solmeno.netty.client.handler.LinkReqHandler;
import com.solmeno.netty.client.handler.LoginAuthReqHandler;
import com.solmeno.netty.codec.FrameDecoder;
import com.solmeno.netty.codec.FrameEncoder;
import com.solmeno.threading.ExecutorFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * IDClient定义为只有支持用户登陆的主机Client
 * */
public class IDClient {

    /**
     * Channel attribute that carries the owning client. The link, auth and data handlers read it
     * in channelActive and throw if it is missing.
     */
    public static final AttributeKey<IDClient> CLIENT_KEY = AttributeKey
            .valueOf("id_client");
    /**
     * Channel attribute holding the host id, which the heartbeat handler requires when the channel
     * becomes active.
     */
    public static final AttributeKey<Long> HOST_ID = AttributeKey
            .valueOf("host_id");

    /**
     * Set by LoginAuthReqHandler when a channel becomes active. It is null before the first
     * connection, and in that case write drops frames outside demo mode.
     */
    private ChannelHandlerContext channelContext;

    /**
     * Runs each doLogin. doLogin holds an executor thread for the whole life of a connection and
     * then queues the next attempt through login.
     */
    private ExecutorService executor = ExecutorFactory
            .getSingleThreadScheduledExecutor();
    /**
     * Event loop reused by every reconnect attempt, so it is created once here and released only
     * in destroyClient.
     */
    private EventLoopGroup group = new NioEventLoopGroup();
    private String idHostIp;
    private int idHostServicePort;
    private String userName;
    private String password;
    private long hostId;

    public IDClient(long hostId, String idHostIp, int idHostServicePort,
                    String userName, String password) {
        this.hostId = hostId;
        this.idHostIp = idHostIp;
        this.idHostServicePort = idHostServicePort;
        this.userName = userName;
        this.password = password;
    }

    public String getIdBoxIp() {
        return idHostIp;
    }

    public void setIdHostIp(String idHostIp) {
        this.idHostIp = idHostIp;
    }

    public int getIdHostServicePort() {
        return idHostServicePort;
    }

    public void setIdHostServicePort(int idHostServicePort) {
        this.idHostServicePort = idHostServicePort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public ChannelHandlerContext getChannelContext() {
        return channelContext;
    }

    public void setChannelContext(ChannelHandlerContext channelContext) {
        this.channelContext = channelContext;
    }

    /**
     * Returns at once because the connection attempt runs on the executor. Any exception from the
     * attempt is printed and does not reach the caller.
     */
    public void login() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    doLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void closeChannel() {
        if (channelContext != null)
            channelContext.close();
    }

    /**
     * shutdown stops new tasks, so the reconnect from doLogin's finally block is rejected.
     * shutdownNow then interrupts a doLogin blocked on the channel or on the pause. The last two
     * calls end any live connection and the event loop.
     */
    public void destroyClient() {
        executor.shutdown();
        executor.shutdownNow();
        closeChannel();
        group.shutdownGracefully();
    }

    /**
     * Blocks for the life of one connection. The finally block runs whether the connect fails, the
     * channel closes or the wait is interrupted, so each outcome leads to another attempt unless
     * the 30-second sleep itself is interrupted.
     */
    private void doLogin() throws Exception {
        try {
            Bootstrap b = new Bootstrap();
            b.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ChannelInitializer<SocketChannel>() {

                        @Override
                        public void initChannel(SocketChannel ch)
                                throws Exception {
                            // Runs for each new channel. The attributes are set only when absent,
                            // binding this client and its host id to the channel for the handlers
                            // added below.
                            IDClient client = ch.attr(CLIENT_KEY).get();
                            if (client == null) {
                                ch.attr(CLIENT_KEY).set(IDClient.this);
                            }
                            Long hostId = ch.attr(HOST_ID).get();
                            if (hostId == null) {
                                ch.attr(HOST_ID).set(getHostId());
                            }
                            ch.pipeline().addLast(
                                    "decoder",
                                    new FrameDecoder(Frame.ID_DEFAULT_ORDER,
                                            SDKConfig.MAX_FRAME_LENGTH, Frame.FRAME_START_DELIMETER_LENGTH, 2, 0, 0, true, 0));
                            ch.pipeline().addLast(
                                    "readtimeout",
                                    new ReadTimeoutHandler(SDKConfig.READ_TIME_OUT));
                            // Added ahead of the four protocol handlers. Their ctx.writeAndFlush
                            // calls travel toward the head of the pipeline, so this placement
                            // makes the frames they write pass through the encoder.
                            ch.pipeline().addLast("encoder",
                                    new FrameEncoder());
                            ch.pipeline().addLast("link-handler",
                                    new LinkReqHandler());
                            ch.pipeline().addLast("auth-handler",
                                    new LoginAuthReqHandler());
                            ch.pipeline().addLast("heartbeat-handler",
                                    new HeartBeatReqHandler());
                            ch.pipeline().addLast("handler",
                                    new LanDataRspHandler());
                        }
                    });
            // sync throws if the host cannot be reached, which sends control straight to the
            // finally block.
            ChannelFuture future = b.connect(
                    new InetSocketAddress(idHostIp, idHostServicePort)).sync();
            // Blocks this executor thread until the channel closes, for example when
            // LinkReqHandler closes it after an exception.
            future.channel().closeFuture().sync();
        } finally {
            // reconnect after the connection ends
            TimeUnit.SECONDS.sleep(30);
            // After the 30-second pause, login queues a fresh doLogin. Once the executor has been
            // shut down this submission is rejected, and only its stack trace is printed.
            try {
                login();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a null or UNKNOW frame. In demo mode the frame is
     * stamped with this host id and given to the local consumer instead of the network. Otherwise
     * it goes over the current channel, or is dropped if no channel context has been set yet.
     */
    public void write(Frame frame) {
        if (frame == null || frame.getKey() == Constants.FrameKey.UNKNOW)
            throw new IllegalArgumentException(
                    "frame is null or Frame is UNKNOW ");
        if (SDKConfig.DEMO_MODE) {
            frame.setHostId(hostId);
            FrameConsumer.getInstance().pushFrame(frame);
        } else {
            if (channelContext != null) {
                channelContext.writeAndFlush(frame);
            }
        }
    }
}
