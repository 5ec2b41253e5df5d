// Part of the stand-in school server: document uploads (with their audience), downloads and the uploaded files.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

class FileTags implements SchoolServer.Area {
    @Override
    public void register(SchoolServer server) {
        server.on("file_upload_inputs", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return inputs(call);
            }
        });
        server.on("file_upload", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return save(call, new JSONObject());
            }
        });
        server.on("update_file", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return update(call);
            }
        });
        server.on("remove_file", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject row = editable(call, call.param("id"));
                if (row == null) {
                    return new JSONObject().put("status", "error");
                }
                row.put("file", "").remove("file_data");
                return new JSONObject().put("status", "success");
            }
        });
        server.on("delete_file", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject row = editable(call, call.param("id"));
                if (row == null) {
                    return new JSONObject().put("error", true).put("error_msg", "The file was not found.");
                }
                call.store.table("file_uploads").remove(row);
                return new JSONObject().put("status", "success");
            }
        });
        server.on("view_upload", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject row = editable(call, call.param("id"));
                if (row == null) {
                    return new JSONObject().put("error", true).put("error_msg", "The file was not found.");
                }
                return new JSONObject().put("file", shown(call.store, row).put("file", row.getString("file")));
            }
        });
        server.on("manage_upload", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return manage(call);
            }
        });
        server.on("downloads", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return downloads(call);
            }
        });
        // uploads/<id>/<file>: the stored file
        server.onFile("uploads", (store, path) -> {
            JSONObject row = store.find("file_uploads", "id", path[0]);
            return row == null || !row.has("file_data") ? null : Base64.getDecoder().decode(row.getString("file_data"));
        });
    }

    private JSONObject inputs(Call call) throws Exception {
        Store store = call.store;
        String level = call.param("level", "1");
        if (level.equals("2")) {
            JSONArray batches = new JSONArray();
            for (JSONObject batch : store.where("batches", "course_id", call.param("course_id", ""))) {
                if (store.find("academic_years", "id", batch.getString("academic_year_id")).getString("current").equals("1")) {
                    batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name")));
                }
            }
            return new JSONObject().put("batches", batches);
        }
        if (level.equals("3")) {
            JSONArray students = new JSONArray();
            for (JSONObject student : store.where("students", "batch_id", call.param("batch_id", ""))) {
                students.put(new JSONObject().put("id", student.getString("id"))
                        .put("name", Store.fullName(student)));
            }
            return new JSONObject().put("students", students);
        }
        JSONArray courses = Store.idNames(store.table("courses"));
        return new JSONObject().put("category", Store.array(store.table("file_categories")))
                .put("placeholder", Store.array(store.table("file_placeholders")))
                .put("courses", courses).put("file_types", Store.array(store.table("file_types")));
    }

    /** update_file: without FileUploads[id] it answers the upload's form values, else it saves them. */
    private JSONObject update(Call call) throws Exception {
        String id = call.param("FileUploads[id]");
        if (id == null) {
            JSONObject row = editable(call, call.param("id"));
            if (row == null) {
                return new JSONObject();
            }
            JSONObject form = new JSONObject();
            for (String key : new String[]{"id", "title", "category", "placeholder", "course", "batch", "description"}) {
                form.put(key, row.getString(key));
            }
            form.put("students", new JSONArray(row.getString("students")));
            if (!row.getString("file").isEmpty()) {
                form.put("file", row.getString("file"));
            }
            return new JSONObject().put("file", new JSONObject().put("FileUploads", form));
        }
        JSONObject row = editable(call, id);
        if (row == null) {
            return new JSONObject().put("status", "error").put("errors", new JSONObject()
                    .put("title", new JSONArray().put("The file was not found.")));
        }
        return save(call, row);
    }

    /** Checks and stores the FileUploads[...] fields (and the file, if one came) in the row. */
    private JSONObject save(Call call, JSONObject row) throws Exception {
        Store store = call.store;
        String title = call.param("FileUploads[title]", "").trim();
        String category = call.param("FileUploads[category]", "");
        String placeholder = call.param("FileUploads[placeholder]", "");
        boolean grouped = placeholder.equals("student") || placeholder.equals("teacher");
        JSONObject errors = new JSONObject();
        if (title.isEmpty()) {
            errors.put("title", new JSONArray().put("Title cannot be blank."));
        }
        if (store.find("file_categories", "id", category) == null) {
            errors.put("category", new JSONArray().put("Category cannot be blank."));
        }
        if (store.find("file_placeholders", "id", placeholder) == null) {
            errors.put("placeholder", new JSONArray().put("Placeholder cannot be blank."));
        }
        if (grouped && call.param("FileUploads[course]", "").isEmpty()) {
            errors.put("course", new JSONArray().put("Course cannot be blank."));
        }
        if (grouped && call.param("FileUploads[batch]", "").isEmpty()) {
            errors.put("batch", new JSONArray().put("Batch cannot be blank."));
        }
        String fileName = call.fileNames.get("FileUploads[file]");
        if (fileName == null && !row.has("id")) {
            errors.put("file", new JSONArray().put("Please upload a file."));
        } else if (fileName != null && store.find("file_types", "name",
                fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) == null) {
            errors.put("file", new JSONArray().put("This type of file is not allowed."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors);
        }
        row.put("title", title).put("category", category).put("placeholder", placeholder)
                .put("course", grouped ? call.param("FileUploads[course]") : "")
                .put("batch", grouped ? call.param("FileUploads[batch]") : "")
                .put("description", call.param("FileUploads[description]", row.optString("description")))
                .put("students", new JSONArray(call.param("FileUploads[students]", row.optString("students", "[]"))).toString());
        if (fileName != null) {
            row.put("file", fileName).put("file_data", Base64.getEncoder().encodeToString(call.files.get("FileUploads[file]")));
        }
        if (!row.has("id")) {
            row.put("created_by", call.user().getString("uid"))
                    .put("created_at", Store.now("yyyy-MM-dd HH:mm:ss"));
            store.insert("file_uploads", row);
        }
        return new JSONObject().put("status", "success");
    }

    /** The upload with this id if the signed-in user may change it (its uploader, or an admin or staff). */
    private static JSONObject editable(Call call, String id) {
        JSONObject row = call.store.find("file_uploads", "id", id);
        return row != null && (call.isAdmin() || row.optString("created_by").equals(call.user().optString("uid"))) ? row : null;
    }

    /** The row with names for its category, audience, course and batch. */
    private static JSONObject shown(Store store, JSONObject row) throws Exception {
        return new JSONObject().put("id", row.getString("id")).put("title", row.getString("title"))
                .put("category", store.name("file_categories", row.getString("category")))
                .put("placeholder", store.name("file_placeholders", row.getString("placeholder")))
                .put("course", store.name("courses", row.getString("course")))
                .put("batch", store.name("batches", row.getString("batch")))
                .put("students", row.getString("students")).put("description", row.getString("description"));
    }

    private JSONObject manage(Call call) throws Exception {
        JSONObject user = call.user();
        String title = call.param("title", "").toLowerCase(Locale.ROOT);
        String placeholder = call.param("placeholder", "");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : Store.newestFirst(call.store.table("file_uploads"))) {
            if ((call.isAdmin() || row.getString("created_by").equals(user.getString("uid")))
                    && row.getString("title").toLowerCase(Locale.ROOT).contains(title)
                    && (placeholder.isEmpty() || row.getString("placeholder").equals(placeholder))) {
                found.add(row);
            }
        }
        JSONArray files = new JSONArray();
        for (JSONObject row : call.page(found)) {
            files.put(shown(call.store, row));
        }
        return new JSONObject().put("files", files).put("placeholder", Store.array(call.store.table("file_placeholders")));
    }

    private JSONObject downloads(Call call) throws Exception {
        Store store = call.store;
        JSONObject user = call.user();
        String type = user.getString("type");
        List<JSONObject> students = new ArrayList<JSONObject>();
        if (type.equals("2")) {
            students.add(store.find("students", "id", user.optString("profile_id")));
        } else if (type.equals("1")) {
            // a parent's children, or the one child the app names (id)
            for (JSONObject child : store.where("students", "parent_id", user.optString("profile_id"))) {
                if (call.param("id", child.getString("id")).equals(child.getString("id"))) {
                    students.add(child);
                }
            }
        }
        JSONArray downloads = new JSONArray();
        for (JSONObject row : Store.newestFirst(store.table("file_uploads"))) {
            boolean visible = call.isAdmin() || row.getString("placeholder").equals("all")
                    || row.getString("created_by").equals(user.getString("uid"));
            if (type.equals("3") && row.getString("placeholder").equals("teacher")) {
                visible |= row.getString("batch").isEmpty() || teaches(store, user.optString("profile_id"), row.getString("batch"));
            }
            for (JSONObject student : students) {
                visible |= row.getString("placeholder").equals("student")
                        && (row.getString("batch").isEmpty() || row.getString("batch").equals(student.getString("batch_id")))
                        && chosen(new JSONArray(row.getString("students")), student.getString("id"));
            }
            if (visible) {
                downloads.put(new JSONObject().put("title", row.getString("title")).put("created_at", row.getString("created_at"))
                        .put("created_by", store.find("users", "uid", row.getString("created_by")).getString("name"))
                        .put("description", row.getString("description"))
                        .put("url", call.link("uploads", row.getString("id"), row.getString("file"))));
            }
        }
        return new JSONObject().put("downloads", downloads);
    }

    /** True when the list of students is empty (the whole batch) or holds this student. */
    private static boolean chosen(JSONArray students, String id) throws Exception {
        for (int i = 0; i < students.length(); i++) {
            if (students.getString(i).equals(id)) {
                return true;
            }
        }
        return students.length() == 0;
    }

    private static boolean teaches(Store store, String teacherId, String batchId) throws Exception {
        for (JSONObject subject : store.where("subjects", "batch_id", batchId)) {
            if (subject.getString("teacher_id").equals(teacherId)) {
                return true;
            }
        }
        JSONObject batch = store.find("batches", "id", batchId);
        return batch != null && batch.getString("class_teacher_id").equals(teacherId);
    }
}
