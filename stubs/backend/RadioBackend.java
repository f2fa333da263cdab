/*
 * Stand-in for the radio's backend server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that serves the station's content from stubs/backend/data (every "{base}" in a text
 * document becomes this server's own address) and computes what depends on the request: song
 * info looked up in songs.tsv, the link shortener, the WAS key, the geo lookup, form posts, share pages, the
 * metadata provider and live audio streams (WAV with ICY titles from playlist.txt).
 * GET /fail?path=<path>&times=<n> has the next n requests for that path answer 503 (the server
 * being down for them).
 * It runs in a process of its own (Robolectric's clock would stop it inside the app's JVM):
 * java -cp target/classes backend.RadioBackend [port [data folder]]
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class RadioBackend {
    public static final int DEFAULT_PORT = 8624;
    private static final int SAMPLE_RATE = 22050;
    private static final int ICY_METAINT = 4096;

    private final File dataDir;
    private final String base;
    private final ServerSocket server;
    private final Map<String, String> shortLinks = new HashMap<>();
    /** Requests still to refuse per path (GET /fail?path=&times=). */
    private final Map<String, Integer> failing = new HashMap<>();
    private final long startMillis = System.currentTimeMillis();
    /** Seconds that each playlist title stays on air. */
    public static volatile int songSeconds = 20;
    public static volatile String lastForm;
    /** The latest requests for data files, "path Authorization-header", newest last (GET /requests). */
    private final java.util.Deque<String> requests = new java.util.concurrent.ConcurrentLinkedDeque<>();

    public RadioBackend(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + port;
        server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> handle(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** One HTTP request read off a socket, answered once with Connection: close. */
    private static final class HttpExchange {
        final Socket socket;
        final String method;
        final URI uri;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] body = new byte[0];

        HttpExchange(Socket socket) throws IOException {
            this.socket = socket;
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            method = request[0];
            uri = URI.create(request[1]);
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            body = in.readNBytes(length);
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    b.write(c);
                }
            }
            return b.toString(StandardCharsets.UTF_8);
        }

        /** Sends the status line and headers; a length below 0 leaves the body open-ended. */
        OutputStream respond(int code, long length) throws IOException {
            StringBuilder h = new StringBuilder("HTTP/1.1 " + code + (code < 400 ? " OK" : " Error") + "\r\n");
            responseHeaders.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
            if (length >= 0) {
                h.append("Content-Length: ").append(length).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(h.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            return out;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new RadioBackend(new File(args.length > 1 ? args[1] : "stubs/backend/data"), port);
        System.out.println("backend on http://127.0.0.1:" + port);
    }

    private void handle(Socket socket) {
        try (socket) {
            HttpExchange ex = new HttpExchange(socket);
            String path = ex.uri.getPath();
            Map<String, String> q = query(ex.uri.getRawQuery());
            if ("POST".equals(ex.method)) {
                q.putAll(query(new String(ex.body, StandardCharsets.UTF_8)));
            }
            if (refuse(path)) {
                send(ex, 503, "text/plain", "unavailable: " + path);
                return;
            }
            String[] parts = path.substring(1).split("/", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "radio":
                    sendFile(ex, "radio_" + rest + ".json");
                    break;
                case "fail":
                    synchronized (failing) {
                        int times = Integer.parseInt(q.getOrDefault("times", "1"));
                        if (times > 0) {
                            failing.put(q.get("path"), times);
                        } else {
                            failing.remove(q.get("path"));
                        }
                    }
                    send(ex, 200, "text/plain", "ok");
                    break;
                case "waskey":
                    send(ex, 200, "application/json", obj("success", true,
                            "message", UUID.randomUUID().toString().replace("-", "")).toString());
                    break;
                case "geo":
                    sendGeo(ex);
                    break;
                case "songinfo":
                    sendSongInfo(ex, q.get("artist"), q.get("title"));
                    break;
                case "metadata":
                    sendMetadata(ex);
                    break;
                case "shorten":
                    sendShortLink(ex, q.get("url"));
                    break;
                case "s":
                    String target = shortLinks.get(rest);
                    ex.responseHeaders.put("Location", target == null ? base + "/" : target);
                    send(ex, target == null ? 404 : 302, "text/plain", "");
                    break;
                case "form":
                    lastForm = q.toString();
                    send(ex, 200, "application/json", obj("success", true, "message", "Thank you "
                            + q.getOrDefault("name", "") + ", your answer \"" + q.getOrDefault("answer", "")
                            + "\" was received.").toString());
                    break;
                case "share":
                    send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + q.getOrDefault("artist", "")
                            + " - " + q.getOrDefault("title", "") + "</h1><img src=\"" + q.getOrDefault("cover", "")
                            + "\"></body></html>");
                    break;
                case "vast":
                    send(ex, 200, "application/xml", "<VAST version=\"3.0\"/>");
                    break;
                case "stream":
                    sendStream(ex, rest);
                    break;
                case "requests":
                    send(ex, 200, "text/plain", String.join("\n", requests));
                    break;
                default:
                    requests.add(path + " " + ex.headers.getOrDefault("authorization", ""));
                    if (requests.size() > 100) {
                        requests.poll();
                    }
                    sendFile(ex, path.substring(1));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent what this server doesn't read
        }
    }

    /** True while the path has refusals left; counts one off. */
    private boolean refuse(String path) {
        synchronized (failing) {
            Integer n = failing.remove(path);
            if (n != null && n > 1) {
                failing.put(path, n - 1);
            }
            return n != null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.responseHeaders.put("Content-Type", type);
        ex.respond(code, body.length).write(body);
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, name);
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found: " + name);
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".xml") ? "application/xml" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav" : "text/plain";
        if (type.startsWith("image") || type.startsWith("audio")) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 200, type + "; charset=utf-8", text(name));
        }
    }

    /** The country of the caller, from geo.json's table of addresses (default entry "*"). */
    private void sendGeo(HttpExchange ex) throws IOException {
        String ip = ex.socket.getInetAddress().getHostAddress();
        String iso = "";
        for (String[] row : rows("geo.tsv")) {
            if (row[0].equals(ip) || row[0].equals("*") && iso.isEmpty()) {
                iso = row[1];
            }
        }
        send(ex, 200, "application/json", obj("result", obj(ip, obj("country", obj("iso_code", iso)))).toString());
    }

    /** A JSON object from key, value pairs; a value that is a Json stays as it is. */
    private static Json obj(Object... kv) {
        StringBuilder o = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.append(i == 0 ? "" : ",").append(quote(kv[i]))
                    .append(':').append(v instanceof Json || v instanceof Boolean ? v.toString() : quote(v));
        }
        return new Json(o.append('}').toString());
    }

    private static String quote(Object s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : String.valueOf(s == null ? "" : s).toCharArray()) {
            q.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return q.append('"').toString();
    }

    private static final class Json {
        private final String text;

        Json(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** The rows of a tab-separated data file, without its header line. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new java.util.ArrayList<>();
        for (String line : text(name).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** The songs.tsv row (artist, title, cover, album, year, preview, link, label, radiodate, artist photo). */
    private String[] findSong(String artist, String title) throws IOException {
        for (String[] s : rows("songs.tsv")) {
            if (s[0].equalsIgnoreCase(String.valueOf(artist).trim()) && s[1].equalsIgnoreCase(String.valueOf(title).trim())) {
                return s;
            }
        }
        return null;
    }

    private static String field(String[] song, int index) {
        return song == null ? "" : song[index];
    }

    private void sendSongInfo(HttpExchange ex, String artist, String title) throws IOException {
        String[] s = findSong(artist, title);
        send(ex, 200, "application/json", obj("success", s != null, "request", obj("artist", artist, "title", title),
                "song", obj("coverurl", field(s, 2), "album", field(s, 3), "year", field(s, 4),
                        "previewurl", field(s, 5), "trackviewurl", field(s, 6)),
                "label", field(s, 7), "radiodate", field(s, 8), "artistphotourl", field(s, 9)).toString());
    }

    /** The title on air now: the playlist turns one title every songSeconds. */
    private String onAir() throws IOException {
        List<String> playlist = Files.readAllLines(new File(dataDir, "playlist.txt").toPath());
        playlist.removeIf(String::isBlank);
        long elapsed = (System.currentTimeMillis() - startMillis) / 1000;
        return playlist.get((int) (elapsed / Math.max(1, songSeconds) % playlist.size())).trim();
    }

    private void sendMetadata(HttpExchange ex) throws IOException {
        String[] now = onAir().split(" - ", 2);
        String[] s = findSong(now[0], now[1]);
        send(ex, 200, "application/json", obj("success", true, "result", obj("artist", now[0], "title", now[1],
                "artworkLarge", field(s, 2), "artworkSmall", field(s, 2), "album", field(s, 3),
                "label", "", "movimenti", "", "interpreti", "", "year", "", "radiodate", "")).toString());
    }

    private void sendShortLink(HttpExchange ex, String url) throws IOException {
        if (url == null || url.isEmpty()) {
            send(ex, 400, "text/plain", "url missing");
            return;
        }
        // the app sends its share link Base64-encoded, wrapped at 76 characters
        String target = new String(java.util.Base64.getMimeDecoder().decode(url), StandardCharsets.UTF_8);
        String code = Integer.toString(target.hashCode() & 0x7fffffff, 36);
        synchronized (shortLinks) {
            shortLinks.put(code, target);
        }
        send(ex, 200, "application/json", obj("shortUrl", base + "/s/" + code).toString());
    }

    /**
     * Live audio: an endless 16-bit mono WAV tone, paced in real time, whose pitch follows the title
     * on air. A client that asks with Icy-MetaData: 1 gets a StreamTitle block every ICY_METAINT bytes.
     */
    private void sendStream(HttpExchange ex, String name) throws IOException {
        boolean icy = "1".equals(ex.headers.get("icy-metadata"));
        ex.responseHeaders.put("Content-Type", "audio/wav");
        ex.responseHeaders.put("icy-name", name);
        if (icy) {
            ex.responseHeaders.put("icy-metaint", String.valueOf(ICY_METAINT));
        }
        OutputStream out = ex.respond(200, -1);
        byte[] header = wavHeader();
        int sinceMeta = 0;
        long sample = 0;
        long started = System.currentTimeMillis();
        int chunk = SAMPLE_RATE / 10 * 2;
        for (int sent = -header.length; System.currentTimeMillis() - started < 10 * 60 * 1000; ) {
            String title = onAir();
            byte[] data;
            if (sent < 0) {
                data = header;
            } else {
                data = new byte[chunk];
                double freq = 220 + Math.abs(title.hashCode() % 440);
                for (int i = 0; i < chunk; i += 2, sample++) {
                    short v = (short) (Math.sin(2 * Math.PI * freq * sample / SAMPLE_RATE) * 8000);
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
            }
            for (int off = 0; off < data.length; ) {
                int n = icy ? Math.min(data.length - off, ICY_METAINT - sinceMeta) : data.length - off;
                out.write(data, off, n);
                off += n;
                sinceMeta += n;
                if (icy && sinceMeta == ICY_METAINT) {
                    out.write(icyBlock(title));
                    sinceMeta = 0;
                }
            }
            out.flush();
            if (sent >= 0) {
                long due = started + sample * 1000 / SAMPLE_RATE - 2000;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            sent += data.length;
        }
    }

    private static byte[] icyBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(text, 0, out, 1, text.length);
        return out;
    }

    private static byte[] wavHeader() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return b.array();
    }
}
