// Stand-in for the school's web API (not here): one POST endpoint, answering on the loopback address,
// that dispatches on the `tag` parameter and works on data kept in memory, seeded from stubs/seed.json;
// and GET under /files/ for the files its links point to (uploads, and documents made from the rows).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class SchoolServer {
    public static final String PATH = "/android.php";
    /** Where the files the server's links point to are answered: FILES + kind + "/" + the kind's own path. */
    public static final String FILES = "/files/";

    /** A handler answers one tag; it returns the body (a JSONObject, JSONArray or plain text). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A file of one kind: its bytes for the path after the kind (from a link made by Call.link), or null. */
    public interface Document {
        byte[] read(Store store, String[] path) throws Exception;
    }

    /** Each area's handlers register their tags here. */
    public interface Area {
        void register(SchoolServer server);
    }

    private Store store;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Boolean> open = new HashMap<String, Boolean>();
    private final Map<String, Document> documents = new HashMap<String, Document>();
    private HttpServer http;

    public SchoolServer(Store store) {
        this.store = store;
        new AccountTags().register(this);
        // area: news
        new NewsTags().register(this);
        // area: notify
        new NotifyTags().register(this);
        // area: complaints
        new ComplaintTags().register(this);
        // area: teacher-attendance
        new AttendanceTags().register(this);
        // area: student-attendance
        new StudentAttendanceTags().register(this);
        // area: records
        new RecordTags().register(this);
        // area: exams
        new ExamTags().register(this);
        // area: cbse
        new CbseTags().register(this);
        // area: fees
        new FeeTags().register(this);
        // area: files
        new FileTags().register(this);
        // area: collectors
        new CollectorTags().register(this);
        // area: transport
        new TransportTags().register(this);
        // area: profiles
        new ProfileTags().register(this);
        // area: home
        new HomeTags().register(this);
    }

    /** Puts fresh data in place of what the server holds. */
    public void reset(Store store) {
        this.store = store;
    }

    public void on(String tag, Handler handler) {
        handlers.put(tag, handler);
    }

    /** A tag that is answered without an auth key (before sign-in). */
    public void onOpen(String tag, Handler handler) {
        handlers.put(tag, handler);
        open.put(tag, true);
    }

    /** Answers GET FILES + kind + "/..." with the document's bytes. */
    public void onFile(String kind, Document document) {
        documents.put(kind, document);
    }

    /** Starts on a free loopback port; returns the API URL to put in appconfig.api_url. */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PATH, this::serve);
        http.createContext(FILES, this::serveFile);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return url();
    }

    public String url() throws Exception {
        return address(PATH, "r=androidApi/index");
    }

    /** An absolute URL on this server, at the address and port it is bound to. */
    String address(String path, String query) throws Exception {
        InetSocketAddress bound = http.getAddress();
        return new URI("http", null, bound.getAddress().getHostAddress(), bound.getPort(), path, query, null).toASCIIString();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Store store = this.store;
            Call call = new Call(this, store, exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Authorization-Key"));
            Handler handler = handlers.get(call.param("tag"));
            if (handler == null) {
                status = 404;
                body = new JSONObject().put("error", true).put("message", "Unknown tag").toString();
            } else if (!open.containsKey(call.param("tag")) && call.user() == null) {
                status = 401;
                body = new JSONObject().put("error", true).put("message", "Invalid auth key").toString();
            } else {
                Object answer;
                synchronized (store) {
                    answer = handler.handle(call);
                }
                body = String.valueOf(answer);
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":true,\"message\":\"" + e + "\"}";
        }
        reply(exchange, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** GET FILES + kind + "/...": the document's bytes, typed by the file name; 404 when there is none. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(FILES.length()).split("/");
        Document document = documents.get(path[0]);
        byte[] bytes = null;
        try {
            Store store = this.store;
            synchronized (store) {
                if (document != null && exchange.getRequestMethod().equals("GET")) {
                    bytes = document.read(store, Arrays.copyOfRange(path, 1, path.length));
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path[path.length - 1]);
        if (bytes == null) {
            reply(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
        }
    }

    /** A plain-text document: its title, then a "label: value" line for each pair of fields. */
    static byte[] text(String title, String... fields) {
        StringBuilder text = new StringBuilder(title).append("\n\n");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            text.append(fields[i]).append(": ").append(fields[i + 1]).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
