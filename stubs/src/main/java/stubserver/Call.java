// Part of the stand-in school server: one request's parameters (form or multipart), files and signed-in user.
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {
    public final Store store;
    private final SchoolServer server;
    public final Map<String, String> params;
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, String> fileNames = new HashMap<String, String>();
    private final String authKey;

    Call(SchoolServer server, Store store, String contentType, byte[] body, String authKey) {
        this.server = server;
        this.store = store;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            params = new HashMap<String, String>();
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), body);
        } else {
            params = SchoolServer.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        this.authKey = authKey != null ? authKey : params.get("auth_key");
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String value = params.get(name);
        return value == null ? otherwise : value;
    }

    /** The absolute URL of a file the server answers (SchoolServer.onFile): link("uploads", "1", "homework.txt"). */
    public String link(String kind, String... path) throws Exception {
        StringBuilder file = new StringBuilder(SchoolServer.FILES).append(kind);
        for (String part : path) {
            file.append('/').append(part);
        }
        return server.address(file.toString(), null);
    }

    /** The rows of the page asked for (page_id, from 1), ten to a page. */
    public List<JSONObject> page(List<JSONObject> rows) {
        int from = (Math.max(1, Integer.parseInt(param("page_id", "1"))) - 1) * 10;
        return rows.subList(Math.min(rows.size(), from), Math.min(rows.size(), from + 10));
    }

    /** Whether the signed-in user is an admin (type 4) or staff (type 6). */
    public boolean isAdmin() {
        String type = user().optString("type");
        return type.equals("4") || type.equals("6");
    }

    /** The user whose auth key came with the call, or null. */
    public JSONObject user() {
        return authKey == null || authKey.isEmpty() ? null : store.find("users", "auth_key", authKey);
    }

    private void parseMultipart(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(name, fileName);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
