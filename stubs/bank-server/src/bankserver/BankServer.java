// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small replacement for the bank's server, speaking the protocol of net.gartavex.exchange on
 * one localhost URL:
 * <ul>
 * <li>POST body "sessn"/"LogOn" + client point (Base64) + " " + AES(command): opens a session
 * keyed by ECDH with that point;</li>
 * <li>POST body "&lt;sessionId&gt; " + AES(command);</li>
 * <li>GET ?s=&lt;sessionId&gt;&amp;q=AES(command), where q may wrap "&lt;sessionId&gt; AES(command)" once more;</li>
 * <li>POST logConfigServer/logConfig: the seed's logConfig as JSON (the app's LogConfigResponseDto).</li>
 * </ul>
 * The reply is Base64 AES of the DTO written through the app's Serializer, or the plain
 * text error=sessionExpire for an unknown session. Commands are looked up by verb in a map that
 * each group of commands fills (see AccessCommands).
 */
public final class BankServer {

    static final String SESSION_EXPIRED = "error=sessionExpire";

    final BankData data;
    final BankCrypto crypto;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, BankSession> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    boolean verbose;

    private BankServer(Path dir) throws IOException {
        data = BankData.load(dir.resolve("seed.json"));
        crypto = new BankCrypto(dir.resolve("bank.key"));
        AccessCommands.register(this);
        HomeCommands.register(this);
        DepositCommands.register(this);
        ChequeCommands.register(this);
        BranchCommands.register(this);
        SignInCommands.register(this);
        KartablCommands.register(this);
        InfoDeskCommands.register(this);
        ContactCommands.register(this);
        DeviceCommands.register(this);
        TransferCommands.register(this);
        CardCommands.register(this);
        LoanCommands.register(this);
        PayReportsCommands.register(this);
    }

    /**
     * Starts on 127.0.0.1:port (0 picks a free port) with bank.key and seed.json from dir.
     */
    public static BankServer start(int port, Path dir) throws IOException {
        BankServer server = new BankServer(dir);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Starts with the files of stubs/bank-server, found from the working directory. */
    public static BankServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("bank.dir", "stubs/bank-server")));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BankServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        server.verbose = true;
        System.out.println("bank-server stand-in listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the idle time after which a session is refused with general_expireSession. */
    public void setSessionTimeoutSeconds(long seconds) {
        data.sessionTimeoutSeconds = seconds;
    }

    /** Sets the log level the bank gives the app (logConfigServer/logConfig). */
    public void setLogLevel(String level) {
        data.logConfig.addProperty("logLevel", level);
    }

    void command(String verb, Command command) {
        commands.put(verb, command);
    }

    /** Registers the session under a new alphanumeric id (upper case and digits only). */
    String addSession(BankSession session) {
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++)
            id.append(alphabet[random.nextInt(alphabet.length)]);
        session.id = id.toString();
        sessions.put(session.id, session);
        return session.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            if ("/logConfigServer/logConfig".equals(exchange.getRequestURI().getPath())) {
                // The log settings the app asks for at its sign-in screen (LogConfigLoader), as JSON.
                reply = data.logConfig.toString();
            } else if (!"/".equals(exchange.getRequestURI().getPath())) {
                status = 404;
                reply = "only / and /logConfigServer/logConfig are served";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                reply = post(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1).trim(), address);
            } else {
                reply = get(exchange.getRequestURI().getRawQuery(), address);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = "bad request: " + e.getMessage();
        } catch (Exception e) {
            status = 500;
            reply = "server error: " + e;
            e.printStackTrace();
        }
        byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String post(String body, String address) throws Exception {
        if (body.startsWith("sessn") || body.startsWith("LogOn")) {
            String rest = body.substring(5);
            int space = rest.indexOf(' ');
            if (space < 0)
                throw new IllegalArgumentException("no client key");
            BankSession opening = new BankSession(crypto.sessionKey(rest.substring(0, space)));
            String verb = body.startsWith("sessn") ? "session" : "loginjson";
            return run(opening, BankCrypto.decryptText(opening.key, rest.substring(space + 1)), verb, address);
        }
        int space = body.indexOf(' ');
        if (space < 0)
            throw new IllegalArgumentException("no session id");
        return withSession(body.substring(0, space), body.substring(space + 1), address);
    }

    private String get(String rawQuery, String address) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        if (query.get("s") == null || query.get("q") == null)
            throw new IllegalArgumentException("expected s and q");
        return withSession(query.get("s"), query.get("q"), address);
    }

    private String withSession(String id, String cipherText, String address) throws Exception {
        BankSession session = sessions.get(id);
        if (session == null)
            return SESSION_EXPIRED;
        long now = System.currentTimeMillis();
        if (now - session.lastSeen > data.sessionTimeoutSeconds * 1000) {
            sessions.remove(id);
            return encrypt(session, new BankError("general_expireSession").toDto());
        }
        session.lastSeen = now;
        String text = BankCrypto.decryptText(session.key, cipherText);
        // CB and CS over GET carry "<sessionId> AES(command)" inside q: open the inner layer.
        int space = text.indexOf(' ');
        if (space > 0 && text.substring(0, space).equals(id))
            text = BankCrypto.decryptText(session.key, text.substring(space + 1));
        return run(session, text, null, address);
    }

    /**
     * Runs the command; handshakeVerb is the verb a sessn/LogOn body must carry, or null for a
     * session's request, which may not carry either of those verbs.
     */
    private String run(BankSession session, String text, String handshakeVerb, String address) throws Exception {
        session.address = address;
        Call call = Call.parse(this, session, text);
        boolean handshake = call.verb.equals("session") || call.verb.equals("loginjson");
        if (handshakeVerb == null ? handshake : !handshakeVerb.equals(call.verb))
            throw new IllegalArgumentException(call.verb + " does not fit its framing");
        if (verbose)
            System.out.println("bank-server: " + call.verb + " (" + (session.id != null ? session.id : "new session") + ")");
        Command command = commands.get(call.verb);
        GeneralDto reply;
        try {
            if (command == null)
                throw new BankError("general_invalidCommand");
            synchronized (this) {
                PayReportsCommands.runStandingOrders(data);
                reply = command.run(call);
            }
            reply.setSuccess(true);
            if (reply.getDate() == null)
                reply.setDate(new Date());
        } catch (BankError e) {
            reply = e.toDto();
        }
        return encrypt(session, reply);
    }

    /**
     * Base64 AES of Serializer.serialize(dto): its leading tag byte is the one Session skips
     * before it reads the serial id and the body.
     */
    static String encrypt(BankSession session, GeneralDto dto) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer.serialize(dto, out);
        out.flush();
        return BankCrypto.encrypt(session.key, bytes.toByteArray());
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
