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

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push socket (the address alloc hands out): a client binds with its session (header 2), the
 * server answers each heartbeat byte with one, and pushes frames to bound users.
 */
final class SocketServer {

    private static final Object HEARTBEAT = new Object();

    private final Store mStore;
    private final Map<Integer, Channel> mChannels = new ConcurrentHashMap<>();
    private final Signals mSignals = new Signals(this);
    /** The relay of game messages (msgType 6), set by StubServer. */
    GameService games;
    private final AtomicInteger mNextMoid = new AtomicInteger();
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

    /**
     * A chat message (header 7, msgType 1) of user, as IMMessage.toJsonData writes it: acknowledged
     * with {"request", "code"}, and pushed (header 6) with a server "moid" and the sender as "from"
     * to "to" (toType 1) or to the other members of group "to" (toType 2). A receiver who is not
     * bound gets it in the sync instead. False for other messages.
     */
    boolean relayChat(Store.User user, int request, Map<String, Object> msg) {
        if (!(msg.get("msgType") instanceof Number) || ((Number) msg.get("msgType")).intValue() != 1) return false;
        int code = Service.OK;
        int toType = msg.get("toType") instanceof Number ? ((Number) msg.get("toType")).intValue() : 0;
        String to = String.valueOf(msg.get("to"));
        Store.User target = toType == 1 && to.matches("\\d+") ? mStore.user(Integer.parseInt(to)) : null;
        Set<Integer> receivers = new HashSet<>();
        if (user == null) {
            code = Service.LOGIN_OVERDUE;
        } else if (target != null && !target.blacklist.contains(user.uid)) {
            receivers.add(target.uid);
        } else if (toType == 2 && mStore.groups.getOrDefault(to, Collections.emptySet()).contains(user.uid)) {
            receivers.addAll(mStore.groups.get(to));
            receivers.remove(user.uid);
        } else {
            code = Service.FAILED;
        }
        if (code == Service.OK) {
            Map<String, Object> out = new HashMap<>(msg);
            out.put("moid", "S" + mNextMoid.incrementAndGet());
            out.put("from", user.uid);
            out.put("chatId", toType == 2 ? to : String.valueOf(user.uid));
            String params = Json.write(out);
            for (int uid : receivers) {
                if (!push(uid, 6, params)) mStore.user(uid).inbox.add(out);
            }
        }
        if (user != null) push(user.uid, 6, Json.write(Json.obj("request", request, "code", code)));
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
            if (frame.header == 7 && mSignals.relay(mStore.session(req.uid, req.sid), frame.id, req.params)) return;
            if (frame.header == 7 && games != null && games.relay(mStore.session(req.uid, req.sid), frame.id, req.params)) return;
            if (frame.header == 7 && relayChat(mStore.session(req.uid, req.sid), frame.id, req.params)) return;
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
            // the user's signalling goes with the socket
            mChannels.forEach((uid, channel) -> {
                if (channel == ctx.channel() && mChannels.remove(uid, channel)) mSignals.drop(uid);
            });
        }
    }
}
