/**
 * Stand-in for the app's backend (the server behind api/URLs.java, its speed-test hosts, its S3
 * storage and its FTP server), which cannot be had here. One small in-process program on 127.0.0.1:
 * every endpoint of api.ApiInterface (ApiEndpoint), the producer's side (ApiEndpoint), the speed-test
 * host list and test endpoints (SpeedtestEndpoint), path-style S3 (S3Endpoint) and an FTP server
 * (FtpEndpoint). Users, channels, presets, resolutions and settings come from stubs/backend/data.json;
 * everything the app changes is kept in the public members below while it runs.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- data file model -------------------------------------------------------------------

    /** A reporter of the data file; profile fields change through update_reporter. */
    public static class Reporter {
        @SerializedName("user_id") public String userId;
        @SerializedName("password") public volatile String password;
        /** "0" or "2" may sign in, "3" is blocked (message says why). */
        @SerializedName("status") public volatile String status;
        @SerializedName("message") public volatile String message;
        @SerializedName("name") public volatile String name;
        @SerializedName("last_name") public volatile String lastName;
        @SerializedName("mail") public volatile String mail;
        @SerializedName("phone") public volatile String phone;
        @SerializedName("photo_url") public volatile String photoUrl;
        @SerializedName("abr_type") public volatile String abrType;
        @SerializedName("speed_test_id") public volatile int speedTestId;
        @SerializedName("channel_id") public volatile String channelId;
        /** The reporter's own preset messages at start. */
        @SerializedName("messages") public List<String> messages;
        /** The device token sent with the last sign-in. */
        public volatile String deviceToken;
    }

    /** A channel of the data file: its upload service, queue limit, presets and resolutions. */
    public static class Channel {
        @SerializedName("id") public String id;
        @SerializedName("name") public String name;
        /** "FTP" or "S3". */
        @SerializedName("upload_service") public volatile String uploadService;
        /** How many reporters may be queued or live at once. */
        @SerializedName("queue_limit") public volatile int queueLimit;
        @SerializedName("ftp_user") public String ftpUser;
        @SerializedName("ftp_pwd") public String ftpPassword;
        @SerializedName("s3_id") public String s3Id;
        @SerializedName("s3_key") public String s3Key;
        @SerializedName("watermark_logo") public volatile String watermarkLogo;
        /** 0 = the live screen overlays the logo, 1 = no watermark. */
        @SerializedName("watermark_status") public volatile int watermarkStatus;
        @SerializedName("preset_messages") public List<String> presetMessages;
        @SerializedName("resolutions") public List<JsonObject> resolutions;
    }

    /** A speed-test host; all of them are this server. */
    public static class SpeedtestHost {
        @SerializedName("id") public int id;
        @SerializedName("name") public String name;
        @SerializedName("country") public String country;
        @SerializedName("cc") public String cc;
        @SerializedName("sponsor") public String sponsor;
        @SerializedName("lat") public String lat;
        @SerializedName("lon") public String lon;
    }

    static class Speedtest {
        @SerializedName("client_lat") String clientLat;
        @SerializedName("client_lon") String clientLon;
        @SerializedName("hosts") List<SpeedtestHost> hosts;
    }

    static class Encryption {
        @SerializedName("secret_key") String secretKey;
        @SerializedName("iv") String iv;
    }

    static class Data {
        Map<String, String> settings;
        Map<String, String> version;
        Encryption encryption;
        Speedtest speedtest;
        List<Channel> channels;
        List<Reporter> reporters;
    }

    // ---- state kept while it runs ------------------------------------------------------------

    /** One of a reporter's own preset messages. */
    public static class Message {
        public final int id;
        public volatile String msg;
        public final String channelId;

        Message(int id, String msg, String channelId) {
            this.id = id;
            this.msg = msg;
            this.channelId = channelId;
        }
    }

    /** States of a queue entry; the producer moves them. */
    public enum StreamState { QUEUED, LIVE, CANCELLED_BEFORE_LIVE, CANCELLED_AFTER_LIVE, STOPPED }

    /** A reporter's request to stream (reporter_stream), as the producer sees it. */
    public static class QueueEntry {
        public final String userId;
        public final String channelId;
        public final String streamLink;
        public final Map<String, String> request;
        public volatile StreamState state = StreamState.QUEUED;
        /** The producer's comment not yet removed by the reporter (remove_comment). */
        public volatile String pendingComment;
        /** The last StreamSpeed the app reported with reporter_stream_check. */
        public volatile String lastStreamSpeed;

        QueueEntry(String userId, String channelId, String streamLink, Map<String, String> request) {
            this.userId = userId;
            this.channelId = channelId;
            this.streamLink = streamLink;
            this.request = request;
        }

        boolean active() {
            return state == StreamState.QUEUED || state == StreamState.LIVE;
        }
    }

    public final Map<String, String> settings;
    /** force_update, latest_version_code, url: change them to test the update dialog. */
    public final Map<String, String> version;
    public final String secretKey;
    public final String iv;
    public final String speedtestLat;
    public final String speedtestLon;
    public final List<SpeedtestHost> speedtestHosts;
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, Reporter> reporters = new LinkedHashMap<>();
    /** Each reporter's own preset messages, by user id. */
    public final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    /** The latest stream request of each reporter, by user id. */
    public final Map<String, QueueEntry> queue = new ConcurrentHashMap<>();
    /** The reporter's replies to the producer (reply), by user id, oldest first. */
    public final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    /** contact_us forms as sent (email, name, subject, message). */
    public final List<Map<String, String>> contactRequests = Collections.synchronizedList(new ArrayList<>());
    /** update_reporter forms as sent (reporter_id, first_name, last_name, mobile, email). */
    public final List<Map<String, String>> profileUpdates = Collections.synchronizedList(new ArrayList<>());
    /** Where the FTP server keeps uploads (channel/user/file). */
    public final File ftpRoot;
    /** Where S3 objects are kept, as bucket/key. */
    public final File s3Root;

    final AtomicInteger nextMessageId = new AtomicInteger(1);
    private HttpServer http;
    private ExecutorService executor;
    private FtpEndpoint ftp;
    private final CountDownLatch stopped = new CountDownLatch(1);

    Backend(Data data) throws IOException {
        settings = new ConcurrentHashMap<>(data.settings);
        version = new ConcurrentHashMap<>(data.version);
        secretKey = data.encryption.secretKey;
        iv = data.encryption.iv;
        speedtestLat = data.speedtest.clientLat;
        speedtestLon = data.speedtest.clientLon;
        speedtestHosts = data.speedtest.hosts;
        for (Channel c : data.channels) {
            channels.put(c.id, c);
        }
        for (Reporter r : data.reporters) {
            reporters.put(r.userId, r);
            List<Message> own = Collections.synchronizedList(new ArrayList<>());
            if (r.messages != null) {
                for (String m : r.messages) {
                    own.add(new Message(nextMessageId.getAndIncrement(), m, r.channelId));
                }
            }
            messages.put(r.userId, own);
        }
        File tmp = Files.createTempDirectory("backend").toFile();
        ftpRoot = new File(tmp, "ftp");
        s3Root = new File(tmp, "s3");
        ftpRoot.mkdirs();
        s3Root.mkdirs();
    }

    // ---- start / stop ----------------------------------------------------------------------

    /**
     * Starts the program in-process on 127.0.0.1 (a port of 0 takes a free one) with the data file
     * named by the system property "backend.data", else stubs/backend/data.json.
     */
    public static Backend start(int httpPort, int ftpPort) throws IOException {
        return start(httpPort, ftpPort, System.getProperty("backend.passivePorts", "0"));
    }

    static Backend start(int httpPort, int ftpPort, String passivePorts) throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
        Data data;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        Backend backend = new Backend(data);
        backend.startServers(httpPort, ftpPort, passivePorts);
        return backend;
    }

    private void startServers(int httpPort, int ftpPort, String passivePorts) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        ApiEndpoint api = new ApiEndpoint(this);
        SpeedtestEndpoint speedtest = new SpeedtestEndpoint(this);
        S3Endpoint s3 = new S3Endpoint(this);
        http.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/speedtest/")) {
                    speedtest.handle(exchange);
                } else if (path.startsWith(S3Endpoint.PREFIX)) {
                    s3.handle(exchange);
                } else if (path.startsWith("/img/")) {
                    sendPng(exchange, path);
                } else {
                    api.handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendText(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        http.start();
        ftp = new FtpEndpoint(this);
        ftp.start(ftpPort, passivePorts);
    }

    /** Stops the HTTP and FTP servers. */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (ftp != null) {
            ftp.stop();
        }
        stopped.countDown();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int ftpPort() {
        return ftp.port();
    }

    /** "http://127.0.0.1:port/": the app's base URL (system property reporter.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The speed-test host list's base (system property speedtest.baseUrl). */
    public String speedtestBaseUrl() {
        return baseUrl() + "speedtest/";
    }

    /**
     * Command line: reads stubs/backend/backend.properties (or the file given as the first
     * argument or by the system property "backend.properties"), starts, prints the addresses and
     * stays up.
     */
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0]
                : System.getProperty("backend.properties", "stubs/backend/backend.properties"))) {
            props.load(in);
        }
        if (props.getProperty("data") != null && System.getProperty("backend.data") == null) {
            System.setProperty("backend.data", props.getProperty("data"));
        }
        Backend backend = start(Integer.parseInt(props.getProperty("http.port", "8088").trim()),
                Integer.parseInt(props.getProperty("ftp.port", "2121").trim()),
                props.getProperty("ftp.passivePorts", "0").trim());
        System.out.println("Backend replacement running");
        System.out.println("  base URL:       " + backend.baseUrl());
        System.out.println("  speed test URL: " + backend.speedtestBaseUrl());
        System.out.println("  FTP:            127.0.0.1:" + backend.ftpPort() + " (root " + backend.ftpRoot + ")");
        System.out.println("  S3 objects:     " + backend.s3Root);
        System.out.println("  producer state: " + backend.baseUrl() + "producer/state");
        System.out.println("Point the app at it with -Dreporter.baseUrl=" + backend.baseUrl()
                + " -Dspeedtest.baseUrl=" + backend.speedtestBaseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        backend.stopped.await();
    }

    // ---- helpers shared by the endpoints ----------------------------------------------------

    /** Query and form-encoded body parameters together (the body's win). */
    static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> out = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), out);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body != null && body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), out);
        }
        return out;
    }

    static void parseForm(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        sendText(exchange, code, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static void sendText(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean noBody = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A link of the data file starting with "/" is served here: make it absolute. */
    String link(String value) {
        if (value != null && value.startsWith("/")) {
            return "http://127.0.0.1:" + httpPort() + value;
        }
        return value;
    }

    /** GET /img/NAME.png: a small solid PNG whose colour follows the name (logos, pictures). */
    private static void sendPng(HttpExchange exchange, String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF;
        int w = 64;
        int h = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(int32(data.length));
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
