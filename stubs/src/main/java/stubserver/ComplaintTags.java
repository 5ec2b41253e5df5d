// Part of the stand-in school server: complaints (categories, raise, list with filters and pages,
// close/reopen) and the chat on a complaint (list, send, fetch/edit, delete).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ComplaintTags implements SchoolServer.Area {
    @Override
    public void register(SchoolServer server) {
        server.on("complaint_category", call -> Store.array(call.store.table("complaint_categories")));
        server.on("add_complaint", this::addComplaint);
        server.on("complaints", this::complaints);
        server.on("complaint_manage", this::manage);
        server.on("complaint_view", this::view);
        server.on("add_chat", this::addChat);
        server.on("update_chat", this::updateChat);
        server.on("delete_chat", this::deleteChat);
    }

    /** type 1 closes the complaint, type 2 reopens it. */
    private JSONObject manage(Call call) throws Exception {
        JSONObject row = call.store.find("complaints", "id", call.param("id", ""));
        String type = call.param("type", "");
        if (row == null || !mayManage(call, row) || !(type.equals("1") || type.equals("2"))) {
            return new JSONObject().put("status", "error");
        }
        row.put("status_id", type.equals("1") ? "1" : "0");
        return new JSONObject().put("status", "success");
    }

    private JSONObject deleteChat(Call call) throws Exception {
        JSONObject chat = call.store.find("complaint_chats", "id", call.param("id", ""));
        if (chat == null || !chat.getString("uid").equals(call.user().getString("uid"))) {
            return new JSONObject().put("error", true).put("error_msg", "You can delete only your own messages.");
        }
        call.store.table("complaint_chats").remove(chat);
        return new JSONObject().put("status", "success");
    }

    private static boolean mayManage(Call call, JSONObject complaint) throws Exception {
        return call.isAdmin() || complaint.getString("uid").equals(call.user().getString("uid"));
    }

    private static JSONObject errors(String field, String message) throws Exception {
        return new JSONObject().put("status", "error")
                .put("errors", new JSONObject().put(field, new JSONArray().put(message)).toString());
    }

    private JSONObject addComplaint(Call call) throws Exception {
        JSONObject errors = new JSONObject();
        if (call.param("subject", "").trim().isEmpty()) {
            errors.put("subject", new JSONArray().put("Subject cannot be blank."));
        }
        if (call.param("complaint", "").trim().isEmpty()) {
            errors.put("complaint", new JSONArray().put("Complaint cannot be blank."));
        }
        if (call.store.find("complaint_categories", "id", call.param("category", "")) == null) {
            errors.put("category", new JSONArray().put("Category is invalid."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors.toString());
        }
        call.store.insert("complaints", new JSONObject().put("uid", call.user().getString("uid"))
                .put("category_id", call.param("category")).put("subject", call.param("subject"))
                .put("complaint", call.param("complaint")).put("date", Store.now("yyyy-MM-dd HH:mm:ss")).put("status_id", "0"));
        return new JSONObject().put("status", "success");
    }

    /** A complaint as the list and the chat header read it. */
    private static JSONObject describe(Store store, JSONObject row) throws Exception {
        JSONObject raiser = store.find("users", "uid", row.getString("uid"));
        JSONObject category = store.find("complaint_categories", "id", row.getString("category_id"));
        boolean open = row.getString("status_id").equals("0");
        return new JSONObject().put("id", row.getString("id"))
                .put("name", raiser == null ? "" : raiser.getString("name"))
                .put("subject", row.getString("subject")).put("complaint", row.getString("complaint"))
                .put("category", category == null ? "" : category.getString("name"))
                .put("date", row.getString("date")).put("status_id", row.getString("status_id"))
                .put("status", open ? "Open" : "Closed");
    }

    private JSONObject complaints(Call call) throws Exception {
        JSONObject user = call.user();
        String name = call.param("name", "").toLowerCase();
        String subject = call.param("subject", "").toLowerCase();
        String status = call.param("status", "");
        String role = call.param("role", "");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : call.store.table("complaints")) {
            JSONObject raiser = call.store.find("users", "uid", row.getString("uid"));
            if (!call.isAdmin() && !row.getString("uid").equals(user.getString("uid"))) {
                continue;
            }
            if (!name.isEmpty() && (raiser == null || !raiser.getString("name").toLowerCase().contains(name))
                    || !subject.isEmpty() && !row.getString("subject").toLowerCase().contains(subject)
                    || !status.isEmpty() && !row.getString("status_id").equals(status)
                    || !role.isEmpty() && (raiser == null || !raiser.getString("type").equals(role))) {
                continue;
            }
            found.add(row);
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : call.page(Store.newestFirst(found))) {
            list.put(describe(call.store, row));
        }
        return new JSONObject().put("complaints", list)
                .put("user_types", Store.array(call.store.table("complaint_roles")));
    }

    private Object view(Call call) throws Exception {
        String id = call.param("id", "");
        JSONObject row = call.store.find("complaints", "id", id);
        if (row == null || !mayManage(call, row)) {
            return new JSONObject().put("error", true).put("message", "No such complaint");
        }
        if (!call.param("type", "1").equals("2")) {
            return describe(call.store, row);
        }
        JSONArray chats = new JSONArray();
        String me = call.user().getString("uid");
        for (JSONObject chat : call.store.where("complaint_chats", "complaint_id", id)) {
            JSONObject sender = call.store.find("users", "uid", chat.getString("uid"));
            chats.put(new JSONObject().put("id", chat.getString("id"))
                    .put("name", sender == null ? "" : sender.getString("name"))
                    .put("comment", chat.getString("comment")).put("date", chat.getString("date"))
                    .put("is_right", chat.getString("uid").equals(me) ? "1" : "0"));
        }
        return chats;
    }

    private JSONObject addChat(Call call) throws Exception {
        JSONObject row = call.store.find("complaints", "id", call.param("ComplaintFeedback[complaint_id]", ""));
        String feedback = call.param("ComplaintFeedback[feedback]", "");
        if (row == null || !mayManage(call, row)) {
            return errors("complaint_id", "Complaint is invalid.");
        }
        if (!row.getString("status_id").equals("0")) {
            return errors("complaint_id", "This complaint is closed.");
        }
        if (feedback.trim().isEmpty()) {
            return errors("feedback", "Feedback cannot be blank.");
        }
        call.store.insert("complaint_chats", new JSONObject().put("complaint_id", row.getString("id"))
                .put("uid", call.user().getString("uid")).put("comment", feedback).put("date", Store.now("yyyy-MM-dd HH:mm:ss")));
        return new JSONObject().put("status", "success");
    }

    /** With ComplaintFeedback[id] it saves an edit; with id alone it hands back the message to edit. */
    private JSONObject updateChat(Call call) throws Exception {
        boolean save = call.param("ComplaintFeedback[id]") != null;
        JSONObject chat = call.store.find("complaint_chats", "id", call.param(save ? "ComplaintFeedback[id]" : "id", ""));
        if (chat == null || !chat.getString("uid").equals(call.user().getString("uid"))) {
            return errors("feedback", "You can edit only your own messages.");
        }
        if (!save) {
            return new JSONObject().put("ComplaintFeedback",
                    new JSONObject().put("id", chat.getString("id")).put("feedback", chat.getString("comment")));
        }
        String feedback = call.param("ComplaintFeedback[feedback]", "");
        if (feedback.trim().isEmpty()) {
            return errors("feedback", "Feedback cannot be blank.");
        }
        chat.put("comment", feedback);
        return new JSONObject().put("status", "success");
    }
}
