// Backend stand-in (stubs/server): the app's push server, which cannot be had. A Netty 5 server on
// 127.0.0.1 at the app's SocketService.SOCKETPORT (9090), framing with the app's own
// com.ralroren.ralroren.socket.Read and Write (layout on entity.MainProtocol). It keeps one channel
// per registered doctor; Pushes sends the doctor's notifications through it.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.socket.Read;
import com.ralroren.ralroren.socket.Write;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * What the app sends: the registration {c, t, d: "{token, deviceId}" (JSON text), url "/reg", rp,
 * v, p} and every HREATBEAT ms the heartbeat {c, t, url "/heartbeat", p}. The registration is
 * answered {"d": {"funId": "8", "regResult": "1"}} when the server knows the token ("0" otherwise,
 * and the channel stays unregistered); the heartbeat gets no answer. A registered channel replaces
 * the doctor's earlier one and is forgotten when it closes. Callers hold the store's lock for
 * every method but start.
 */
final class PushSocket {

    /** The app's SocketService.SOCKETPORT (a constant, so no Android class is loaded here). */
    static final int PORT = com.ralroren.ralroren.service.SocketService.SOCKETPORT;

    private final Store store;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<Channel, String> doctors = new LinkedHashMap<>();
    private final Map<String, String> deviceIds = new LinkedHashMap<>();

    PushSocket(Store store) {
        this.store = store;
    }

    /** Binds host:port; its threads are daemons, like the HTTP server's. */
    void start(String host, int port) throws IOException {
        Executor threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-push-socket");
            t.setDaemon(true);
            return t;
        });
        EventLoopGroup boss = new NioEventLoopGroup(1, threads);
        EventLoopGroup workers = new NioEventLoopGroup(2, threads);
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(
                                new LengthFieldBasedFrameDecoder(MainProtocol.MAX_FRAME_LENGTH, 0,
                                        MainProtocol.LENGTH_FIELD, 0, 0),
                                new ByteArrayDecoder(),
                                new Handler());
                    }
                });
        try {
            bootstrap.bind(host, port).sync();
        } catch (Exception e) {
            boss.shutdownGracefully();
            workers.shutdownGracefully();
            throw new IOException("push socket: cannot listen on " + host + ":" + port, e);
        }
    }

    boolean isOnline(String did) {
        Channel channel = channels.get(did);
        return channel != null && channel.isActive();
    }

    /** The deviceId the doctor's channel registered with, or null when it has none. */
    String deviceIdOf(String did) {
        return isOnline(did) ? deviceIds.get(did) : null;
    }

    /** Sends one JSON object to the doctor's channel; false when it has none. */
    boolean send(String did, JsonObject message) {
        if (!isOnline(did)) {
            return false;
        }
        Write.writeJson(channels.get(did), message.toString());
        return true;
    }

    /** Closes the doctor's channel from the server side (a dropped connection). */
    void close(String did) {
        Channel channel = channels.get(did);
        if (channel != null) {
            channel.close();
        }
    }

    /** Closes every channel (the server's state is being reset). */
    void closeAll() {
        for (Channel channel : doctors.keySet().toArray(new Channel[0])) {
            channel.close();
        }
        channels.clear();
        doctors.clear();
        deviceIds.clear();
    }

    private void register(Channel channel, JsonObject frame) {
        JsonObject d = JsonParser.parseString(Store.str(frame, "d")).getAsJsonObject();
        String did = store.didOf(Store.str(d, "token"));
        JsonObject result = new JsonObject();
        result.addProperty("funId", "8");
        result.addProperty("regResult", did == null ? "0" : "1");
        JsonObject reply = new JsonObject();
        reply.add("d", result);
        Write.writeJson(channel, reply.toString());
        if (did != null) {
            Channel old = channels.put(did, channel);
            if (old != null && old != channel) {
                doctors.remove(old);
                old.close();
            }
            doctors.put(channel, did);
            deviceIds.put(did, Store.str(d, "deviceId"));
            Pushes.registered(store, did);
        }
    }

    private void forget(Channel channel) {
        String did = doctors.remove(channel);
        if (did != null && channels.get(did) == channel) {
            channels.remove(did);
            deviceIds.remove(did);
        }
    }

    /** One per connection: reads frames, registers the channel, ignores heartbeats. */
    private final class Handler extends SimpleChannelInboundHandler<byte[]> {

        @Override
        protected void messageReceived(ChannelHandlerContext ctx, byte[] msg) {
            JsonObject frame = JsonParser.parseString(new String(Read.ReadBtye(msg).getData(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if ("/reg".equals(Store.str(frame, "url"))) {
                synchronized (store) {
                    register(ctx.channel(), frame);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            synchronized (store) {
                forget(ctx.channel());
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("push socket: " + cause);
            ctx.close();
        }
    }
}
