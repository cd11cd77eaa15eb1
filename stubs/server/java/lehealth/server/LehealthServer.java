// Part of the web server's replacement (stand-in for the app's real server): the frame.
package lehealth.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The server: one context /lehealth; each area's class registers its paths here. Requests are
 * form posts (or GET queries); answers are the app's envelope {"success","msg","data"}, with every
 * scalar inside data a string, or a page, picture or file.
 */
public final class LehealthServer {

    /** One path's work: returns the data map (success "0"), a {@link Raw} reply, or throws {@link Fail}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal, answered as success "1" with this message. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Fail(String msg) {
            super(msg);
        }
    }

    /** A reply outside the envelope: a page, a picture, a file. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path below /lehealth, the part after a prefix route, and its parameters. */
    public static final class Req {
        public final LehealthServer server;
        public final String path;
        public final String rest;
        public final Map<String, String> params;
        /** The message answered with a success; a handler may set it. */
        public String msg = "操作成功";

        Req(LehealthServer server, String path, String rest, Map<String, String> params) {
            this.server = server;
            this.path = path;
            this.rest = rest;
            this.params = params;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public String need(String name) {
            String v = get(name);
            if (v.isEmpty()) {
                throw new Fail("缺少参数" + name);
            }
            return v;
        }

        /** The user named by userId. */
        public Map<String, Object> user() {
            Map<String, Object> u = server.find("users", "id", need("userId"));
            if (u == null) {
                throw new Fail("用户不存在");
            }
            return u;
        }

        public int pageNum() {
            return Math.max(1, toInt(get("pageNum"), 1));
        }

        public int pageSize() {
            return Math.max(1, toInt(get("pageSize"), 10));
        }
    }

    /** Non-ASCII characters are written escaped, so the app's new String(bytes) reads it whatever the default charset. */
    static final ObjectMapper JSON = new ObjectMapper().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
    static final String SEED = "stubs/server/seed.json";

    private final Map<String, Object> data;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
    private final HttpServer http;

    /** Loads stubs/server/seed.json (or the file of property lehealth.seed) afresh and serves on 127.0.0.1:port. */
    public static LehealthServer start(int port) throws IOException {
        return new LehealthServer(port);
    }

    @SuppressWarnings("unchecked")
    private LehealthServer(int port) throws IOException {
        data = Collections.synchronizedMap(JSON.readValue(new File(System.getProperty("lehealth.seed", SEED)), LinkedHashMap.class));
        UserApi.register(this);
        HomeApi.register(this);
        RoomApi.register(this);
        ManageApi.register(this);
        InfoApi.register(this);
        ScanApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/lehealth", this::exchange);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data: users, signs, messages, feedback, printJobs, smsCodes ... (lock it to read while serving). */
    public Map<String, Object> data() {
        return data;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Starts on the port of server.url in src/main/res/raw/realm_properties.properties. */
    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/realm_properties.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        URL url = new URL(p.getProperty("server.url"));
        start(url.getPort());
        System.out.println("lehealth server replacement at " + url);
    }

    // ---- routes ----

    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Every path starting with prefix, e.g. "/page/sign/"; Req.rest holds what follows. */
    public void onPrefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/lehealth".length());
        Map<String, String> params = new HashMap<String, String>();
        String type = ex.getRequestHeaders().getFirst("Content-Type"), bad = null;
        byte[] body = readAll(ex.getRequestBody());
        Handler h = routes.get(path);
        String rest = "";
        if (h == null) {
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    h = e.getValue();
                    rest = path.substring(e.getKey().length());
                    break;
                }
            }
        }
        try {
            form(ex.getRequestURI().getRawQuery(), params);
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            rest = URLDecoder.decode(rest, "UTF-8");
        } catch (IllegalArgumentException e) {
            bad = "请求参数编码错误";
        }
        Req r = new Req(this, path, rest, params);
        Object out;
        synchronized (data) {
            try {
                if (bad != null || h == null) {
                    throw new Fail(bad != null ? bad : "未知的请求：" + path);
                }
                Object d = h.handle(r);
                out = d instanceof Raw ? d : envelope("0", r.msg, d);
            } catch (Fail f) {
                out = envelope("1", f.getMessage(), new LinkedHashMap<String, Object>());
            } catch (Exception e) {
                e.printStackTrace();
                out = envelope("1", "服务器内部错误：" + e, new LinkedHashMap<String, Object>());
            }
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(out));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private static Map<String, Object> envelope(String success, String msg, Object d) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", success);
        m.put("msg", msg);
        m.put("data", strings(d == null ? new LinkedHashMap<String, Object>() : d));
        return m;
    }

    /** A deep copy in which every scalar is a string, as the app casts them. */
    @SuppressWarnings("unchecked")
    static Object strings(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                m.put(e.getKey(), strings(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<Object>();
            for (Object x : (List<Object>) o) {
                l.add(strings(x));
            }
            return l;
        }
        return s(o);
    }

    /** Form-urlencoded (UTF-8) pairs; '?' also splits, as the app appends "?userId=" to addresses. */
    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- data helpers shared by the areas ----

    /** A top-level list of the data, e.g. "users"; made when absent. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        Object t = data.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            data.put(name, t);
        }
        return (List<Map<String, Object>>) t;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String name) {
        Object t = data.get(name);
        if (t == null) {
            t = new LinkedHashMap<String, Object>();
            data.put(name, t);
        }
        return (Map<String, Object>) t;
    }

    /** The first row of a table whose key equals value, or null. */
    public Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> row : table(table)) {
            if (s(row.get(key)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    public List<Map<String, Object>> where(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (s(row.get(key)).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** One more than the largest numeric id of a table. */
    public String nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            max = Math.max(max, toInt(s(row.get("id")), 0));
        }
        return String.valueOf(max + 1);
    }

    // ---- small static helpers ----

    public static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    public static int toInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** A number from text, or NaN. */
    public static double num(Object v) {
        try {
            return Double.parseDouble(s(v).trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** A number with at most the given decimals, without trailing zeros ("23.2", "0.88", "72"). */
    public static String fmt(double v, int decimals) {
        java.math.BigDecimal b = java.math.BigDecimal.valueOf(v).setScale(decimals, java.math.RoundingMode.HALF_UP);
        b = b.stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    /** Page pageNum (1-based) of pageSize rows. */
    public static <T> List<T> page(List<T> all, Req r) {
        int from = (r.pageNum() - 1) * r.pageSize();
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + r.pageSize())));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Full years since a yyyy-MM-dd birthday; -1 when unknown. */
    public static int age(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
            Calendar n = Calendar.getInstance();
            int a = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            return n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? a - 1 : a;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Upper-case hex MD5 of the UTF-8 bytes, the form passwords are kept in. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String esc(Object text) {
        return s(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain UTF-8 HTML page. */
    public static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border:1px solid #ccc;padding:4px}.bad{color:#e94925}</style></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Raw notFound(String what) {
        return new Raw(404, "text/plain; charset=UTF-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
