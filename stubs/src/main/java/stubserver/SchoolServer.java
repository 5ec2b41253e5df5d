// Stand-in for the school's web API (not here): one POST endpoint, answering on 127.0.0.1,
// that dispatches on the `tag` parameter and works on data kept in memory, seeded from stubs/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class SchoolServer {
    public static final String PATH = "/android.php";

    /** A handler answers one tag; it returns the body (a JSONObject, JSONArray or plain text). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Each area's handlers register their tags here. */
    public interface Area {
        void register(SchoolServer server);
    }

    private Store store;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Boolean> open = new HashMap<String, Boolean>();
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

    /** Starts on a free loopback port; returns the API URL to put in appconfig.api_url. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PATH, new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH + "?r=androidApi/index";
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
            Call call = new Call(store, exchange.getRequestHeaders().getFirst("Content-Type"),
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
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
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
