// Part of the stand-in school server: parents' pick-up collectors (and their shares) and card-PIN requests.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

class CollectorTags implements SchoolServer.Area {
    static final String[] STATUS = {"Pending", "Approved", "Declined"};
    static final String[] SHARE_STATUS = {"Pending", "Accepted", "Declined"};
    static final String[] ROLE = {"", "Parent", "Student", "Teacher", "Admin", "", "Staff"};
    static final String[] FIELDS = {"category", "first_name", "middle_name", "last_name", "sex", "phone", "occupation", "age", "address"};

    @Override
    public void register(SchoolServer server) {
        server.on("collectors", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return collectors(call);
            }
        });
        server.on("card_pin", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return cardPin(call);
            }
        });
    }

    private JSONObject collectors(Call call) throws Exception {
        Store store = call.store;
        JSONObject user = call.user();
        String uid = user.getString("uid");
        String level = call.param("level", "1");
        JSONObject own = store.find("collectors", "id", call.param("id", ""));
        if (own != null && !own.getString("created_by").equals(uid)) {
            own = null;
        }
        JSONObject share = store.find("collector_shares", "id", call.param("id", ""));
        JSONObject success = new JSONObject().put("status", "success");
        if (level.equals("1")) {
            String name = call.param("name", "").toLowerCase(Locale.ROOT);
            String category = call.param("category", "");
            JSONArray list = new JSONArray();
            for (JSONObject row : store.where("collectors", "created_by", uid)) {
                if (fullName(row).toLowerCase(Locale.ROOT).contains(name) && (category.isEmpty() || row.getString("category").equals(category))) {
                    list.put(shown(store, row));
                }
            }
            JSONArray categories = new JSONArray();
            for (JSONObject row : store.table("collector_categories")) {
                categories.put(new JSONObject().put("id", row.getInt("id")).put("value", row.getString("name")));
            }
            return new JSONObject().put("collectors", list).put("categories", categories);
        }
        if (level.equals("7")) {
            if (call.param("Collector[first_name]") != null) {
                return saveCollector(call, "1".equals(call.param("is_update")) ? own : new JSONObject());
            }
            if ("1".equals(call.param("is_update"))) {
                if (own == null) {
                    return notFound();
                }
                JSONObject form = new JSONObject().put("passport", own.getString("passport"));
                for (String field : FIELDS) {
                    form.put(field, own.getString(field));
                }
                return new JSONObject().put("form_values", form.toString());
            }
            return new JSONObject().put("category", Store.array(store.table("collector_categories")));
        }
        if (level.equals("8")) {
            if (own == null) {
                return notFound();
            }
            own.put("passport", "").remove("passport_data");
            return success;
        }
        if (level.equals("2")) {
            if (own == null) {
                return notFound();
            }
            JSONArray shares = new JSONArray();
            for (JSONObject row : store.where("collector_shares", "collector_id", own.getString("id"))) {
                shares.put(new JSONObject().put("id", row.getString("id")).put("email", row.getString("email"))
                        .put("name", store.find("users", "email", row.getString("email")).getString("name"))
                        .put("status", row.getString("status")));
            }
            return success.put("shares", shares);
        }
        if (level.equals("3")) {
            if (own == null) {
                return notFound();
            }
            String email = call.param("email", "").trim();
            JSONObject parent = store.find("users", "email", email);
            String error = null;
            if (email.isEmpty()) {
                error = "E-mail cannot be blank.";
            } else if (parent == null || !parent.getString("type").equals("1")) {
                error = "No parent is registered with this e-mail.";
            } else if (parent.getString("uid").equals(uid)) {
                error = "You can't share a collector with yourself.";
            } else {
                for (JSONObject row : store.where("collector_shares", "collector_id", own.getString("id"))) {
                    error = row.getString("email").equals(email) ? "The collector is already shared with this parent." : error;
                }
            }
            if (error != null) {
                return new JSONObject().put("status", "error").put("errors", new JSONObject().put("email", new JSONArray().put(error)));
            }
            store.insert("collector_shares", new JSONObject().put("collector_id", own.getString("id")).put("shared_by", uid)
                    .put("email", email).put("status", "0").put("shared_date", LocalDate.now().toString()));
            return success;
        }
        if (level.equals("4")) {
            JSONArray list = new JSONArray();
            for (JSONObject row : store.where("collector_shares", "email", call.param("email", ""))) {
                if (!row.getString("status").equals("2")) {
                    String sharedBy = store.find("users", "uid", row.getString("shared_by")).getString("name");
                    list.put(shown(store, store.find("collectors", "id", row.getString("collector_id")))
                            .put("id", row.getString("id")).put("collector_id", row.getString("collector_id"))
                            .put("status_value", row.getString("status"))
                            .put("status", SHARE_STATUS[Integer.parseInt(row.getString("status"))])
                            .put("shared_by", sharedBy).put("shared_date", row.getString("shared_date")));
                }
            }
            return success.put("collectors", list);
        }
        boolean mine = share != null && share.getString("email").equals(user.getString("email"));
        if (level.equals("5") && mine && (call.param("type", "").equals("1") || call.param("type", "").equals("2"))) {
            share.put("status", call.param("type"));
            return success;
        }
        if (level.equals("6") && share != null && (mine || share.getString("shared_by").equals(uid))) {
            store.table("collector_shares").remove(share);
            return success;
        }
        return new JSONObject().put("status", "error");
    }

    private static JSONObject notFound() throws Exception {
        return new JSONObject().put("error", true).put("error_msg", "The collector was not found.");
    }

    private static String fullName(JSONObject row) throws Exception {
        String middle = row.getString("middle_name");
        return row.getString("first_name") + (middle.isEmpty() ? "" : " " + middle) + " " + row.getString("last_name");
    }

    private static JSONObject shown(Store store, JSONObject row) throws Exception {
        JSONObject category = store.find("collector_categories", "id", row.getString("category"));
        return new JSONObject().put("id", row.getString("id")).put("name", fullName(row))
                .put("identifier", String.format(Locale.ROOT, "COL-%04d", Integer.parseInt(row.getString("id"))))
                .put("category", category == null ? "" : category.getString("name"))
                .put("sex", row.getString("sex")).put("phone", row.getString("phone"))
                .put("occupation", row.getString("occupation")).put("address", row.getString("address"))
                .put("age", row.getString("age")).put("passport", row.getString("passport"))
                .put("created_by", store.find("users", "uid", row.getString("created_by")).getString("name"))
                .put("created_date", row.getString("created_date"));
    }

    private JSONObject saveCollector(Call call, JSONObject row) throws Exception {
        if (row == null) {
            return notFound();
        }
        JSONObject errors = new JSONObject();
        if (call.store.find("collector_categories", "id", call.param("Collector[category]", "")) == null) {
            errors.put("category", new JSONArray().put("Category cannot be blank."));
        }
        String[][] required = {{"first_name", "First Name"}, {"last_name", "Last Name"}, {"sex", "Sex"}, {"phone", "Phone"}, {"address", "Address"}};
        for (String[] field : required) {
            if (call.param("Collector[" + field[0] + "]", "").trim().isEmpty()) {
                errors.put(field[0], new JSONArray().put(field[1] + " cannot be blank."));
            }
        }
        if (!call.param("Collector[phone]", "").trim().matches("[0-9+ ]*")) {
            errors.put("phone", new JSONArray().put("Phone must be a number."));
        }
        if (!call.param("Collector[age]", "").trim().matches("[0-9]*")) {
            errors.put("age", new JSONArray().put("Age must be an integer."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors);
        }
        for (String field : FIELDS) {
            row.put(field, call.param("Collector[" + field + "]", "").trim());
        }
        String file = call.fileNames.get("Collector[passport]");
        if (file != null) {
            row.put("passport", file).put("passport_data", Base64.getEncoder().encodeToString(call.files.get("Collector[passport]")));
        } else if (!row.has("passport")) {
            row.put("passport", "");
        }
        if (!row.has("id")) {
            row.put("created_by", call.user().getString("uid")).put("created_date", LocalDate.now().toString());
            call.store.insert("collectors", row);
        }
        return new JSONObject().put("status", "success");
    }

    private JSONObject cardPin(Call call) throws Exception {
        Store store = call.store;
        JSONObject user = call.user();
        boolean admin = call.isAdmin();
        String level = call.param("level", "1");
        String reason = call.param("CardPin[reason]");
        if (level.equals("1")) {
            List<JSONObject> rows = Store.newestFirst(admin ? store.table("card_pins") : store.where("card_pins", "uid", user.getString("uid")));
            int[] counts = new int[3];
            for (JSONObject row : rows) {
                counts[Integer.parseInt(row.getString("status_value"))]++;
            }
            JSONArray requests = new JSONArray();
            for (JSONObject row : call.page(rows)) {
                JSONObject by = store.find("users", "uid", row.getString("uid"));
                int status = Integer.parseInt(row.getString("status_value"));
                requests.put(new JSONObject().put("id", row.getString("id")).put("requested_by", by.getString("name"))
                        .put("role", ROLE[Integer.parseInt(by.getString("type"))]).put("requested_date", row.getString("requested_date"))
                        .put("reason", row.getString("reason")).put("status", STATUS[status]).put("status_value", String.valueOf(status)));
            }
            return new JSONObject().put("requests", requests).put("headers", new JSONObject().put("show_new_btn", !admin)
                    .put("total", String.valueOf(rows.size())).put("approved", String.valueOf(counts[1]))
                    .put("declined", String.valueOf(counts[2])).put("pending", String.valueOf(counts[0])));
        }
        JSONObject row = null;
        if (level.equals("3")) {
            row = store.find("card_pins", "id", call.param("id", ""));
            if (row == null || !(admin || row.getString("uid").equals(user.getString("uid")))) {
                return new JSONObject().put("error", true);
            }
            if (reason == null) {
                return new JSONObject().put("status", "success").put("datas", new JSONObject().put("reason", row.getString("reason")).toString());
            }
        }
        String error = reason == null || reason.trim().isEmpty() ? "Reason cannot be blank."
                : row != null && !row.getString("status_value").equals("0") ? "Only a pending request can be changed." : null;
        if (error != null) {
            return new JSONObject().put("status", "error").put("errors", new JSONObject().put("reason", new JSONArray().put(error)).toString());
        }
        if (row == null) {
            store.insert("card_pins", new JSONObject().put("uid", user.getString("uid")).put("status_value", "0")
                    .put("requested_date", LocalDate.now().toString()).put("reason", reason.trim()));
        } else {
            row.put("reason", reason.trim());
        }
        return new JSONObject().put("status", "success");
    }
}
