/*
 * Keeps one Netty TCP connection for an ISocketLogic callback object and reports events back to
 * it. One Bootstrap and event loop group are built in the constructor and reused for every
 * connect. connect and write hand their work to a cached thread pool, so callers never block on
 * the network. Each new channel gets an idle timer, an idle handler, a decoder, an encoder and a
 * packet handler, which pass reads, activation, loss, failures and heartbeat requests to mLogic.
 * mChannel is shared between pool threads and event loop threads, so readers copy it to a local
 * before use.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.tools.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClient {

    private static final String TAG = "SocketClient";
    /**
     * Milliseconds, used both as the connect timeout and as SO_TIMEOUT.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Seconds with no inbound data before READER_IDLE fires, which SocketIdleHandler answers by
     * closing the channel.
     */
    private static final int READER_TIMEOUT = 20;
    /**
     * Seconds with no writes before WRITER_IDLE fires, which SocketIdleHandler turns into
     * onHeartbeat.
     */
    private static final int WRITER_TIMEOUT = 5;
    /**
     * Seconds with neither reads nor writes before ALL_IDLE fires, which is also routed to
     * onHeartbeat.
     */
    private static final int WAITING_TIMEOUT = 30;

    /**
     * Stored by connect so that channelInactive can report which endpoint was lost.
     */
    private String mHost;
    private int mPort;
    private ISocketLogic mLogic;
    private ExecutorService mExecutor;

    private Bootstrap mBootstrap;
    private EventLoopGroup mGroup;
    private Channel mChannel;

    SocketClient(ISocketLogic logic) {
        mLogic = logic;
        mExecutor = Executors.newCachedThreadPool();
        createBootstrap();
    }

    private void createBootstrap() {
        Logger.info(TAG, "createBootstrap");
        // The null check stops a second call from creating another event loop group.
        if (mBootstrap == null) {
            mBootstrap = new Bootstrap();
            mGroup = new NioEventLoopGroup();
            mBootstrap.group(mGroup);
            mBootstrap.option(ChannelOption.SO_REUSEADDR, true);
            mBootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
            mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TIMEOUT);
            mBootstrap.option(ChannelOption.TCP_NODELAY, true);
            mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            mBootstrap.option(ChannelOption.SO_TIMEOUT, TIMEOUT);
            mBootstrap.channel(NioSocketChannel.class);
            mBootstrap.handler(new SocketChannelInitializer());
        }
    }

    public boolean isActive() {
        Channel channel = mChannel;
        return channel != null && channel.isActive();
    }

    /**
     * Returns at once. The attempt runs on a pool thread, where sync() blocks until it ends, for
     * at most the 30000 ms connect timeout. If it fails, or sync() throws, mLogic gets
     * onConnectFailed with the same host and port.
     */
    public synchronized void connect(final String host, final int port) {
        if (mExecutor != null)
            mExecutor.execute(() -> {
                try {
                    mHost = host;
                    mPort = port;
                    ChannelFuture future = mBootstrap.connect(new InetSocketAddress(host, port)).sync();
                    if (future.isSuccess()){
                        mChannel = future.channel();
                    } else {
                        if (mLogic != null)
                            mLogic.onConnectFailed(host, port);
                    }
                } catch (Exception exception) {
                    if (mLogic != null)
                        mLogic.onConnectFailed(host, port);
                }
            });
    }

    /**
     * Sends asynchronously. If no channel exists when the pool task runs, the message is silently
     * dropped. The pipeline's encoder turns a Packet into bytes.
     */
    public void write(Object message) {
        try {
            if (mExecutor != null)
                mExecutor.execute(() -> {
                    try {
                        Channel channel = mChannel;
                        if (channel != null) {
                            channel.writeAndFlush(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from caller threads and from the event loop (idle, exception, inactive). A second
     * call finds mChannel null and does nothing.
     */
    public void closeChannel() {
        try {
            if (mChannel != null) {
                mChannel.close();
                mChannel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SocketChannelInitializer extends ChannelInitializer<SocketChannel> {

        @Override
        protected void initChannel(SocketChannel socketChannel) throws Exception {
            ChannelPipeline pipeline = socketChannel.pipeline();
            // addFirst inserts at the head, so "ping" ends up in front of "idle". The
            // IdleStateHandler therefore raises idle events that SocketIdleHandler then receives.
            pipeline.addFirst("idle", new SocketIdleHandler());
            pipeline.addFirst("ping", new IdleStateHandler(READER_TIMEOUT,
                    WRITER_TIMEOUT, WAITING_TIMEOUT));
            pipeline.addLast("decoder", new SocketDataDecoder());
            pipeline.addLast("encoder", new SocketDataEncoder());
            pipeline.addLast("handler", new SocketChannelHandler());
        }
    }

    /**
     * Last handler in the pipeline. It receives Packets that the decoder has produced and forwards
     * channel lifecycle events to mLogic.
     */
    public class SocketChannelHandler extends SimpleChannelInboundHandler<Packet> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
            if (mLogic != null) {
                mLogic.onChannelRead(packet);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // super passes the exception further down the pipeline before the channel is closed.
            super.exceptionCaught(ctx, cause);
            closeChannel();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            // Set here too: connect() sets it only once sync() returns, after the binding is written.
            mChannel = ctx.channel();
            if (mLogic != null) {
                mLogic.onChannelActive();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // Clears mChannel before mLogic is told, so isActive already reports false inside
            // onChannelInactive.
            closeChannel();
            if (mLogic!= null)
                mLogic.onChannelInactive(mHost, mPort);
        }
    }

    @ChannelHandler.Sharable
    public class SocketIdleHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                // After 20 s with nothing read, the link is treated as dead and closed, which then
                // reaches onChannelInactive. Writer or all idle asks mLogic to send a heartbeat
                // instead.
                if (e.state().equals(IdleState.READER_IDLE)) {
                    closeChannel();
                } else {
                    if (mLogic != null)
                        mLogic.onHeartbeat();
                }
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }
    }
}
