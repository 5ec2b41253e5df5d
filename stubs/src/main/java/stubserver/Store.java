// Part of the stand-in school server: the in-memory data, one list of JSON rows per table.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {
    public static final String SEED = "stubs/seed.json";

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();

    /** Loads the seed data file (stubs/seed.json from the project folder). */
    public static Store seeded() throws Exception {
        return new Store(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
    }

    public Store(String json) throws Exception {
        JSONObject seed = new JSONObject(json);
        Iterator<String> names = seed.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                table(name).add(rows.getJSONObject(i));
            }
        }
    }

    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field equals the value, compared as text. */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (row.has(field) && row.opt(field).toString().equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row, giving it the next free numeric id when it has none. */
    public JSONObject insert(String table, JSONObject row) throws Exception {
        if (!row.has("id")) {
            int max = 0;
            for (JSONObject other : table(table)) {
                max = Math.max(max, other.optInt("id"));
            }
            row.put("id", String.valueOf(max + 1));
        }
        table(table).add(row);
        return row;
    }

    public boolean delete(String table, String field, Object value) {
        return table(table).removeAll(where(table, field, value));
    }

    /** The name of the row with this id, or "" when there is none. */
    public String name(String table, Object id) {
        JSONObject row = find(table, "id", id);
        return row == null ? "" : row.optString("name");
    }

    /** A person's first and last name. */
    public static String fullName(JSONObject person) {
        return person.optString("first_name") + " " + person.optString("last_name");
    }

    /** [{id, name}] of the rows. */
    public static JSONArray idNames(List<JSONObject> rows) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name")));
        }
        return array;
    }

    /** Newest first (the rows in reverse order of adding). */
    public static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<JSONObject>(rows);
        Collections.reverse(list);
        return list;
    }

    /** The time now in the format given. */
    public static String now(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static JSONArray array(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return array;
    }
}
