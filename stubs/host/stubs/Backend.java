/*
 * Stand-in for the app's backend server and for the analytics SDK's upload endpoint, neither of
 * which can be reached here. It runs on this machine (plain JVM or inside unit tests) and shares
 * the SDK's keys, salts and topics from com.app.mgdata.config.AppConfig. It serves:
 *   POST /report        - stores a JSON report
 *   GET  /version       - the latest version from a versions file, if newer than version_code
 *   GET  /files/<name>  - a file from the files directory, with Range support
 *   POST /mgdata        - the analytics upload: checks Topic and Authorization, then decodes the
 *                         XXTEA (and optionally gzip) body back into the event's JSON
 */
package stubs;

import com.app.mgdata.config.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class Backend {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern VERSION_CODE = Pattern.compile("(?:^|&)version_code=([^&]*)");

    /** Each report body (POST /report) as one-line JSON text, in arrival order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** Each decoded analytics event (POST /mgdata) as its JSON text, in arrival order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final File versions;
    private final File files;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    /** Starts serving on 127.0.0.1:port (0 = any free port). versions and files may be null. */
    public Backend(int port, File versions, File files) throws IOException {
        this.versions = versions;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Args: [--port N] (default 8765) [--versions FILE] [--files DIR]; runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = 8765;
        File versions = null;
        File files = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--versions": versions = new File(args[i + 1]); break;
                case "--files": files = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Backend backend = new Backend(port, versions, files);
        System.out.println("backend listening on 127.0.0.1:" + backend.port());
    }

    /** An error answer with an empty body. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status) {
            this.status = status;
        }
    }

    /** Routes one request; a Failure or other error is answered if no answer was sent yet. */
    private void handle(HttpExchange ex) {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            if (route.equals("POST /report")) {
                report(ex);
            } else if (route.equals("GET /version")) {
                version(ex);
            } else if (route.startsWith("GET /files/")) {
                file(ex, route.substring("GET /files/".length()));
            } else if (route.equals("POST /mgdata")) {
                mgdata(ex);
            } else {
                throw new Failure(404);
            }
        } catch (Exception e) {
            try {
                send(ex, e instanceof Failure ? ((Failure) e).status : 500, "");
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void report(HttpExchange ex) throws IOException {
        String json = compact(body(ex));
        reports.add(json);
        System.out.println("report " + json);
        send(ex, 200, "{\"status\":0}");
    }

    /** Answers the versions file's JSON if its version_code is above the caller's, else {}. */
    private void version(HttpExchange ex) throws IOException {
        String answer = "{}";
        String query = ex.getRequestURI().getRawQuery();
        Matcher m = VERSION_CODE.matcher(query == null ? "" : query);
        if (versions != null) {
            try {
                long current = m.find() ? Long.parseLong(m.group(1)) : 0;
                JsonElement latest = JsonParser.parseString(Files.readString(versions.toPath()));
                if (latest.getAsJsonObject().get("version_code").getAsLong() > current) {
                    answer = latest.toString();
                }
            } catch (Exception ignored) {
            }
        }
        send(ex, 200, answer);
    }

    /** Streams files/name, or with "Range: bytes=START-[END]" only that part as a 206. */
    private void file(HttpExchange ex, String name) throws IOException {
        File f = files == null ? null : new File(files, name);
        boolean escapes = name.contains("/") || name.contains("\\") || name.contains("..");
        if (f == null || escapes || !f.isFile()) {
            throw new Failure(404);
        }
        long total = f.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        String range = header(ex, "Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
            if (start > end) {
                throw new Failure(416);
            }
            status = 206;
            String contentRange = "bytes " + start + "-" + end + "/" + total;
            ex.getResponseHeaders().set("Content-Range", contentRange);
        }
        long left = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, left == 0 ? -1 : left);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buf = new byte[64 * 1024];
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /** The analytics upload; the sender is EventUploader.postEvent / postSignedEvent. */
    private void mgdata(HttpExchange ex) throws Exception {
        String body = body(ex);
        String topic = header(ex, "Topic");
        String type = header(ex, "Content-Type");
        boolean gzip = "encryption/x-gzip".equals(type);
        String sign;
        String key;
        if (AppConfig.topic.equals(topic)) {
            sign = AppConfig.saltSuffix + AppConfig.saltPrefix + "2" + AppConfig.saltSuffix;
            key = gzip ? AppConfig.saltSuffix : AppConfig.encryptKey;
        } else if (AppConfig.signedTopic.equals(topic)) {
            sign = AppConfig.signKey + AppConfig.signedTopic + "2" + AppConfig.signKey;
            key = AppConfig.signKey;
        } else {
            throw new Failure(400);
        }
        if (!md5(sign + body).equalsIgnoreCase(header(ex, "Authorization"))) {
            throw new Failure(401);
        }
        if (!gzip && !"encryption/json".equals(type)) {
            throw new Failure(400);
        }
        String json;
        try {
            json = decrypt(Base64.getDecoder().decode(body), key);
            if (gzip) {
                byte[] zipped = Base64.getDecoder().decode(json);
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            throw new Failure(400);
        }
        String compact = compact(json);
        events.add(json);
        System.out.println("event " + compact);
        send(ex, 200, json);
    }

    /**
     * Undoes TeaCipher's XXTEA: words are little-endian, the key is zero-padded or cut to 16
     * bytes, and the last decrypted word holds the plaintext byte count.
     */
    private static String decrypt(byte[] data, String key) {
        int n = data.length / 4;
        if (n < 2 || data.length % 4 != 0) {
            throw new IllegalArgumentException("bad cipher length " + data.length);
        }
        int[] v = toInts(data);
        int[] k = toInts(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
        int rounds = 6 + 52 / n;
        int sum = rounds * 0x9E3779B9;
        int y = v[0];
        for (; rounds > 0; rounds--, sum -= 0x9E3779B9) {
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                int z = v[p == 0 ? n - 1 : p - 1];
                y = v[p] -= ((sum ^ y) + (z ^ k[(p & 3) ^ e]))
                        ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
            }
        }
        int length = v[n - 1];
        if (length <= 4 * (n - 2) || length > 4 * (n - 1)) {
            throw new IllegalArgumentException("bad length word " + length);
        }
        byte[] plain = new byte[length];
        for (int i = 0; i < length; i++) {
            plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** Packs bytes little-endian into ints; the length must be a multiple of 4. */
    private static int[] toInts(byte[] bytes) {
        int[] words = new int[bytes.length / 4];
        for (int i = 0; i < bytes.length; i++) {
            words[i >>> 2] |= (bytes[i] & 255) << ((i & 3) << 3);
        }
        return words;
    }

    /** Returns text, which must be one JSON object, as compact one-line JSON; else a 400. */
    private static String compact(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject().toString();
        } catch (RuntimeException e) {
            throw new Failure(400);
        }
    }

    private static String md5(String text) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        return HexFormat.of().formatHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
