/*
 * Stand-in for the game's scores server (the real one cannot be had). It speaks the protocol the
 * client unnamed.OnlineScores uses, for real, keeping its data in memory:
 *   POST /getInstallationCode  -> {"status":"OK","installationcode":"..."}
 *   POST /addOnlineScore       -> stores the best score per table (bestscoretable1..5), name and avatar
 *   POST /getOnlineScores      -> {"status":"OK","table1":[{"name","avatar","score"}...],"position1":n,...}
 * Errors come back as HTTP 200 with {"status":"ERROR","status_details":"..."}.
 *
 * Run (JDK 11+):  java stubs/scores-server/ScoresServer.java 8080
 * or:             javac -d /tmp/scores stubs/scores-server/ScoresServer.java && java -cp /tmp/scores ScoresServer 8080
 * and point the game at it with the MIDlet property  SweetBubbles-ScoresURL: http://127.0.0.1:8080
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresServer implements HttpHandler {

    private static final int TABLES = 5;

    /** One player's best score in one table. */
    private static final class Entry {
        final String installation;
        String name;
        String avatar;
        int score;
        long order; // when the score was reached: earlier wins a tie

        Entry(String installation) {
            this.installation = installation;
        }
    }

    private final Map<String, Map<String, String>> installations = new HashMap<String, Map<String, String>>();
    /** key gamecode + "/" + table number -> installation code -> entry */
    private final Map<String, Map<String, Entry>> tables = new HashMap<String, Map<String, Entry>>();
    private int nextCode = 1;
    private long clock = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Scores stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with empty data on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoresServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"status\":\"ERROR\",\"status_details\":\"POST only\"}");
                return;
            }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            String path = ex.getRequestURI().getPath();
            String reply;
            if (path.equals("/getInstallationCode")) reply = installationCode(form);
            else if (path.equals("/addOnlineScore")) reply = addScore(form);
            else if (path.equals("/getOnlineScores")) reply = onlineScores(form);
            else {
                send(ex, 404, "{\"status\":\"ERROR\",\"status_details\":\"unknown request\"}");
                return;
            }
            send(ex, 200, reply);
        } finally {
            ex.close();
        }
    }

    private synchronized String installationCode(Map<String, String> form) {
        String gamecode = form.get("gamecode");
        if (gamecode == null || gamecode.length() == 0) return error("missing gamecode");
        String code = "IC" + (nextCode++);
        installations.put(code, form);
        return "{\"status\":\"OK\",\"installationcode\":" + quote(code) + "}";
    }

    private synchronized String addScore(Map<String, String> form) {
        String code = form.get("installationcode");
        if (code == null || !installations.containsKey(code)) return error("unknown installation code");
        String name = form.get("name");
        if (name == null) return error("missing name");
        String avatar = form.get("avatar") != null ? form.get("avatar") : "";
        int[] best = new int[TABLES];
        boolean[] given = new boolean[TABLES];
        for (int t = 1; t <= TABLES; t++) {
            String v = form.get("bestscoretable" + t);
            if (v == null) continue;
            try {
                best[t - 1] = Integer.parseInt(v.trim());
                given[t - 1] = true;
            } catch (NumberFormatException e) {
                return error("bad score for table " + t);
            }
        }
        if (!given[0]) return error("missing bestscoretable1");
        for (int t = 1; t <= TABLES; t++) {
            if (!given[t - 1]) continue;
            Map<String, Entry> table = table(form.get("gamecode"), t);
            Entry e = table.get(code);
            if (e == null) {
                e = new Entry(code);
                e.score = Integer.MIN_VALUE;
                table.put(code, e);
            }
            e.name = name;
            e.avatar = avatar;
            if (best[t - 1] > e.score) {
                e.score = best[t - 1];
                e.order = clock++;
            }
        }
        return "{\"status\":\"OK\"}";
    }

    private synchronized String onlineScores(Map<String, String> form) {
        String code = form.get("installationcode");
        if (code == null || !installations.containsKey(code)) return error("unknown installation code");
        int results = 10;
        if (form.get("results") != null) {
            try {
                results = Integer.parseInt(form.get("results").trim());
            } catch (NumberFormatException e) {
                return error("bad results");
            }
        }
        boolean position = "yes".equals(form.get("getcurrentposition"));
        StringBuilder sb = new StringBuilder("{\"status\":\"OK\"");
        for (int t = 1; t <= TABLES; t++) {
            if (!"yes".equals(form.get("gettable" + t))) continue;
            List<Entry> sorted = sorted(table(form.get("gamecode"), t));
            sb.append(",\"table").append(t).append("\":[");
            for (int i = 0; i < sorted.size() && i < results; i++) {
                Entry e = sorted.get(i);
                if (i > 0) sb.append(',');
                sb.append("{\"name\":").append(quote(e.name)).append(",\"avatar\":").append(quote(e.avatar))
                        .append(",\"score\":").append(e.score).append('}');
            }
            sb.append(']');
            if (position) {
                int pos = -1;
                for (int i = 0; i < sorted.size(); i++) {
                    if (sorted.get(i).installation.equals(code)) {
                        pos = i + 1;
                        break;
                    }
                }
                sb.append(",\"position").append(t).append("\":").append(pos);
            }
        }
        return sb.append('}').toString();
    }

    private Map<String, Entry> table(String gamecode, int t) {
        String key = gamecode + "/" + t;
        Map<String, Entry> table = tables.get(key);
        if (table == null) {
            table = new HashMap<String, Entry>();
            tables.put(key, table);
        }
        return table;
    }

    private static List<Entry> sorted(Map<String, Entry> table) {
        List<Entry> list = new ArrayList<Entry>(table.values());
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                if (a.score != b.score) return a.score > b.score ? -1 : 1;
                return a.order < b.order ? -1 : (a.order > b.order ? 1 : 0);
            }
        });
        return list;
    }

    private static String error(String details) {
        return "{\"status\":\"ERROR\",\"status_details\":" + quote(details) + "}";
    }

    /** JSON string in plain ASCII (the client reads the reply byte by byte as ISO-8859-1). */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7E) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Form body "&a=1&b=2": every value is URL-decoded (the client encodes only name and avatar). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a raw value with a stray '%': keep it as sent
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            form.put(key, value);
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), "ISO-8859-1");
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] data = json.getBytes("US-ASCII");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }
}
