package stubserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, on this machine: HTTP on the port of assets/server_config.json
 * (one path per service, POST of a framed protobuf packet) and the push socket on the next port.
 * Each service answers its ops from what it keeps in memory (Store).
 */
public final class StubServer {

    static final String HOST = "127.0.0.1";

    private final Store mStore = new Store();
    private final Service mAuth = new AuthService(mStore);
    private final Map<String, Service> mServices = new HashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final HttpServer mHttp;
    private final SocketServer mSocket;

    private StubServer(int port) throws IOException, InterruptedException {
        mServices.put("alloc", req -> req.header == -4
                ? req.reply(Service.OK, Json.obj("host", HOST, "port", port + 1)) : null);
        mServices.put("user", new UserService(mStore));
        Service entry = new EntryService(mStore);
        for (String path : new String[]{"user", "live", "location", "message", "game"}) {
            mServices.merge(path, entry, Service::or);
        }
        LiveService live = new LiveService();
        mServices.merge("live", live, Service::or);
        for (String path : new String[]{"message", "location"}) mServices.merge(path, new ChatService(mStore), Service::or);
        mSocket = new SocketServer(mStore, port + 1);
        for (String path : new String[]{"user", "message"}) mServices.merge(path, new CallService(mStore, mSocket), Service::or);
        DynamicService dynamic = new DynamicService(mStore, mSocket);
        mServices.put("dynamic", dynamic);
        mServices.put("payment", new PaymentService());
        mServices.merge("message", new GroupService(mStore, mSocket), Service::or);
        Service contact = new ContactService(mStore, mSocket, live); for (String path : new String[]{"user", "search"}) mServices.merge(path, contact, Service::or);
        mSocket.games = new GameService(mSocket, port); mSocket.games.subjects = dynamic.mSubjects; for (String path : new String[]{"game", "location"}) mServices.merge(path, mSocket.games, Service::or);
        mSocket.games.mails = new MailService(mSocket);
        mServices.put("mail", mSocket.games.mails);
        Service home = new HomeService(mStore); for (String path : new String[]{"user", "payment"}) mServices.merge(path, home, Service::or);
        mHttp = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        mHttp.createContext("/", this::onRequest);
        new FileService(mHttp);
        new WebPages(mHttp);
        mHttp.setExecutor(mExecutor);
        mHttp.start();
    }

    /** Serves HTTP on port and the push socket on port + 1. */
    public static StubServer start(int port) throws IOException, InterruptedException {
        return new StubServer(port);
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
        mSocket.stop();
    }

    /** The pending captcha of a phone number ("+15550101"), as a text message would bring it. */
    public String captcha(String phone) {
        return mStore.captcha(phone);
    }

    /** Makes two users friends, as an accepted application would. */
    public void makeFriends(int uid1, int uid2) {
        mStore.user(uid1).friends.add(uid2);
        mStore.user(uid2).friends.add(uid1);
    }

    /** Pushes a frame (header 6 message, 5 kick) to uid; false when uid is not bound. */
    public boolean push(int uid, int header, String params) {
        return mSocket.push(uid, header, params);
    }

    /** Runs until killed, on the port of the given server_config.json (default the app's asset). */
    public static void main(String[] args) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get(
                args.length > 0 ? args[0] : "src/main/assets/server_config.json")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile(Pattern.quote(HOST) + ":(\\d+)").matcher(config);
        if (!m.find()) throw new IllegalArgumentException("no " + HOST + " port in the server config");
        int port = Integer.parseInt(m.group(1));
        start(port);
        System.out.println("stubserver: http " + port + ", socket " + (port + 1));
    }

    /** POST /service: one frame in, one frame out (compressed when the request was); 404 for an unknown op. */
    private void onRequest(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            Frame frame = Frame.read(ex.getRequestBody().readAllBytes());
            String service = ex.getRequestURI().getPath().substring(1);
            General.GeneralResponse resp = frame == null ? null : dispatch(service, frame);
            if (resp == null) {
                System.err.println("stubserver: no op " + service + " " + (frame == null ? "?" : frame.header));
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = Frame.write(frame.header, 0, frame.compressed(), resp.toByteArray());
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** Auth ops come to the user URL as AuthRequests; every other op needs a live session. */
    private General.GeneralResponse dispatch(String service, Frame frame) throws InvalidProtocolBufferException {
        if (service.equals("user") && isAuth(frame.header)) {
            return mAuth.handle(Req.of(Auth.AuthRequest.parseFrom(frame.body)));
        }
        Service handler = mServices.get(service);
        if (handler == null) return null;
        Req req = Req.of(General.GeneralRequest.parseFrom(frame.body));
        req.user = mStore.session(req.uid, req.sid);
        return req.user == null ? req.reply(Service.LOGIN_OVERDUE, null) : handler.handle(req);
    }

    private static boolean isAuth(int header) {
        return header == 1 || header == 10 || header == 11 || header == 14 || header == -5;
    }
}
