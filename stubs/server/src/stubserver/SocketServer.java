package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push socket (the address alloc hands out): a client binds with its session (header 2), the
 * server answers each heartbeat byte with one, and pushes frames to bound users.
 */
final class SocketServer {

    private static final Object HEARTBEAT = new Object();

    private final Store mStore;
    private final Map<Integer, Channel> mChannels = new ConcurrentHashMap<>();
    private final EventLoopGroup mGroup = new NioEventLoopGroup(1);
    private final Channel mServer;

    SocketServer(Store store, int port) throws InterruptedException {
        mStore = store;
        mServer = new ServerBootstrap().group(mGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FrameDecoder(), new RequestHandler());
                    }
                }).bind(StubServer.HOST, port).sync().channel();
    }

    void stop() {
        mServer.close().syncUninterruptibly();
        mGroup.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** Sends a GeneralResponse{header, 1000, params} frame to uid; false when uid is not bound. */
    boolean push(int uid, int header, String params) {
        Channel channel = mChannels.get(uid);
        if (channel == null || !channel.isActive()) return false;
        General.GeneralResponse resp = General.GeneralResponse.newBuilder().setHeader(header)
                .setCode(Service.OK).setParams(params).build();
        channel.writeAndFlush(frame((byte) header, 0, resp));
        return true;
    }

    private static ByteBuf frame(byte header, int id, General.GeneralResponse resp) {
        return Unpooled.wrappedBuffer(Frame.write(header, id, false, resp.toByteArray()));
    }

    private static class FrameDecoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            if (in.getByte(in.readerIndex()) == -128) {
                in.skipBytes(1);
                out.add(HEARTBEAT);
            } else if (in.readableBytes() >= Frame.HEAD
                    && in.readableBytes() >= Frame.HEAD + in.getInt(in.readerIndex())) {
                byte[] data = new byte[Frame.HEAD + in.getInt(in.readerIndex())];
                in.readBytes(data);
                out.add(Frame.read(data));
            }
        }
    }

    private class RequestHandler extends SimpleChannelInboundHandler<Object> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg == HEARTBEAT) {
                ctx.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{-128}));
                return;
            }
            Frame frame = (Frame) msg;
            Req req = Req.of(General.GeneralRequest.parseFrom(frame.body));
            switch (frame.header) {
                case 2: {
                    Store.User user = mStore.session(req.uid, req.sid);
                    if (user != null) mChannels.put(user.uid, ctx.channel());
                    ctx.writeAndFlush(frame(frame.header, frame.id, req.reply(user != null ? Service.OK : Service.LOGIN_OVERDUE, null)));
                    break;
                }
                default:
                    System.err.println("stubserver: no socket op " + frame.header);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            mChannels.values().remove(ctx.channel());
        }
    }
}
