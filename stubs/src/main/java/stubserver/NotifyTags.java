// Part of the stand-in school server: the `notify` tag of the admin notifications (levels 1-6):
// audience lists, sending to the users a filter picks, the sent list with delivery counts, resending.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class NotifyTags implements SchoolServer.Area {
    static final String[] USER_TYPES = {"All", "Students", "Parents", "Teachers", "Non Teaching Staffs"};
    static final String[] TYPES = {"None", "Holiday", "Notice", "Alert"};
    static final String[] STUDENT_FILTERS = {"All", "Course", "Category"};
    static final String[] TEACHER_FILTERS = {"All", "Course", "Subject", "Elective", "Category", "Department", "Position", "Grade"};
    static final String[] STAFF_FILTERS = {"All", "Staff Type"};

    @Override
    public void register(SchoolServer server) {
        server.on("notify", new SchoolServer.Handler() {
            public Object handle(Call call) throws Exception {
                if (!"4".equals(call.user().getString("type"))) {
                    return error("Only an admin can send notifications");
                }
                String level = call.param("level", "");
                if (level.equals("1")) {
                    return new JSONObject().put("user_types", keyed(USER_TYPES)).put("types", keyed(TYPES));
                } else if (level.equals("2")) {
                    return keyed(filters(call.param("user_type", "")));
                } else if (level.equals("3")) {
                    return lists(call.store, call.param("user_type", ""), call.param("filter", ""));
                } else if (level.equals("4")) {
                    return send(call);
                } else if (level.equals("5")) {
                    return list(call);
                } else if (level.equals("6")) {
                    return counts(call);
                }
                return error("Unknown level");
            }
        });
    }

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }

    /** [{key: "1", value: names[0]}, ...] */
    static JSONArray keyed(String[] names) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            array.put(new JSONObject().put("key", String.valueOf(i + 1)).put("value", names[i]));
        }
        return array;
    }

    static String[] filters(String userType) {
        return userType.equals("2") || userType.equals("3") ? STUDENT_FILTERS
                : userType.equals("4") ? TEACHER_FILTERS : userType.equals("5") ? STAFF_FILTERS : new String[]{"All"};
    }

    static String label(String[] names, String key) {
        try {
            return names[Integer.parseInt(key) - 1];
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String filterName(String userType, String filter) {
        return label(filters(userType), filter);
    }

    static String courseBatch(Store store, String batchId) {
        JSONObject batch = store.find("batches", "id", batchId);
        if (batch == null) {
            return "";
        }
        return store.find("courses", "id", batch.optString("course_id")).optString("name") + " " + batch.optString("name");
    }

    static List<JSONObject> currentBatches(Store store) {
        JSONObject year = store.find("academic_years", "current", "1");
        return store.where("batches", "academic_year_id", year.optString("id"));
    }

    /** Level 3: the choices of one filter. */
    private JSONObject lists(Store store, String userType, String filter) throws Exception {
        String name = filterName(userType, filter);
        JSONObject answer = new JSONObject();
        if ("Course".equals(name)) {
            JSONArray courses = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
            JSONArray batches = new JSONArray();
            Set<String> courseIds = new LinkedHashSet<String>();
            for (JSONObject batch : currentBatches(store)) {
                courseIds.add(batch.getString("course_id"));
                batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                        .put("course_id", batch.getString("course_id")));
            }
            for (String id : courseIds) {
                courses.put(new JSONObject().put("id", id).put("name", store.find("courses", "id", id).getString("name")));
            }
            answer.put("courses", courses).put("batches", batches);
        } else if ("Category".equals(name)) {
            JSONArray categories = new JSONArray();
            for (JSONObject row : store.where("categories", "of", userType.equals("4") ? "employee" : "student")) {
                categories.put(new JSONObject().put("key", row.getString("id")).put("value", row.getString("name")));
            }
            answer.put("categories", categories);
        } else if ("Subject".equals(name)) {
            JSONArray subjects = new JSONArray();
            for (JSONObject row : store.table("subjects")) {
                subjects.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                        .put("course_batch", courseBatch(store, row.optString("batch_id"))));
            }
            answer.put("subjects", subjects);
        } else if ("Elective".equals(name)) {
            JSONArray groups = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All").put("course_batch", ""));
            for (JSONObject row : store.table("elective_groups")) {
                groups.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                        .put("course_batch", courseBatch(store, row.optString("batch_id"))));
            }
            JSONArray electives = new JSONArray();
            for (JSONObject row : store.table("electives")) {
                electives.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                        .put("refer_id", row.getString("elective_group_id")));
            }
            answer.put("elective_groups", groups).put("electives", electives);
        } else if ("Department".equals(name)) {
            answer.put("departments", Store.idNames(store.table("departments")));
        } else if ("Position".equals(name)) {
            answer.put("positions", Store.idNames(store.table("positions")));
        } else if ("Grade".equals(name)) {
            answer.put("grades", Store.idNames(store.table("grades")));
        } else if ("Staff Type".equals(name)) {
            answer.put("staff_types", Store.idNames(store.table("staff_types")));
        }
        return answer;
    }

    static boolean picked(String value) {
        return value != null && !value.isEmpty() && !value.equals("0");
    }

    /** The uids a notification with these parameters goes to. */
    static List<String> recipients(Store store, JSONObject n) throws Exception {
        String userType = n.optString("user_type_id");
        String filter = filterName(userType, n.optString("filter_id", "1"));
        Set<String> uids = new LinkedHashSet<String>();
        if (userType.equals("1")) {
            for (JSONObject user : store.table("users")) {
                if (!user.getString("type").equals("5")) {
                    uids.add(user.getString("uid"));
                }
            }
        } else if (userType.equals("2") || userType.equals("3")) {
            for (JSONObject student : store.table("students")) {
                JSONObject batch = store.find("batches", "id", student.optString("batch_id"));
                boolean match = "Course".equals(filter)
                        ? (!picked(n.optString("course_id")) || n.optString("course_id").equals(batch.optString("course_id")))
                        && (!picked(n.optString("batch_id")) || n.optString("batch_id").equals(batch.optString("id")))
                        : !"Category".equals(filter) || !picked(n.optString("category_id")) || n.optString("category_id").equals(record(store, "student_records", "student_id", student).optString("category_id"));
                if (!match) {
                    continue;
                }
                if (userType.equals("2")) {
                    uids.add(student.getString("uid"));
                } else {
                    JSONObject parent = store.find("parents", "id", student.optString("parent_id"));
                    if (parent != null) {
                        uids.add(parent.getString("uid"));
                    }
                }
            }
        } else if (userType.equals("4") || userType.equals("5")) {
            for (JSONObject employee : store.table("teachers")) {
                JSONObject user = store.find("users", "uid", employee.getString("uid"));
                if (!user.getString("type").equals(userType.equals("4") ? "3" : "6") || !employeeMatches(store, n, filter, employee)) {
                    continue;
                }
                uids.add(user.getString("uid"));
            }
        }
        return new ArrayList<String>(uids);
    }

    static boolean employeeMatches(Store store, JSONObject n, String filter, JSONObject employee) throws Exception {
        String id = employee.getString("id");
        if ("Course".equals(filter)) {
            for (JSONObject batch : currentBatches(store)) {
                boolean chosen = (!picked(n.optString("course_id")) || n.optString("course_id").equals(batch.optString("course_id")))
                        && (!picked(n.optString("batch_id")) || n.optString("batch_id").equals(batch.optString("id")));
                if (chosen && (id.equals(batch.optString("class_teacher_id"))
                        || !teaching(store.where("subjects", "batch_id", batch.getString("id")), id).isEmpty())) {
                    return true;
                }
            }
            return false;
        } else if ("Subject".equals(filter)) {
            return teaching(picked(n.optString("subject_id")) ? store.where("subjects", "id", n.optString("subject_id"))
                    : store.table("subjects"), id).size() > 0;
        } else if ("Elective".equals(filter)) {
            List<JSONObject> electives = picked(n.optString("elective_id")) ? store.where("electives", "id", n.optString("elective_id"))
                    : picked(n.optString("elective_group_id")) ? store.where("electives", "elective_group_id", n.optString("elective_group_id"))
                    : store.table("electives");
            return teaching(electives, id).size() > 0;
        }
        String[][] fields = {{"Category", "category_id", "category_id"}, {"Department", "department_id", "department_id"},
                {"Position", "position_id", "position_id"}, {"Grade", "grade_id", "grade_id"}, {"Staff Type", "staff_type", "staff_type_id"}};
        for (String[] field : fields) {
            if (field[0].equals(filter) && picked(n.optString(field[1]))) {
                // the department is kept on the teachers row itself, the rest in employee_records
                JSONObject held = field[0].equals("Department") ? employee : record(store, "employee_records", "teacher_id", employee);
                return n.optString(field[1]).equals(held.optString(field[2]));
            }
        }
        return true;
    }

    /** The extra record (category, position...) kept for a student or an employee. */
    static JSONObject record(Store store, String table, String field, JSONObject row) throws Exception {
        JSONObject found = store.find(table, field, row.getString("id"));
        return found != null ? found : new JSONObject();
    }

    static List<JSONObject> teaching(List<JSONObject> rows, String teacherId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (teacherId.equals(row.optString("teacher_id"))) {
                found.add(row);
            }
        }
        return found;
    }

    static final String[] PARAMS = {"user_type", "filter", "course_id", "batch_id", "subject_id", "elective_group_id", "elective_id",
            "category_id", "department_id", "position_id", "grade_id", "staff_type", "type", "message", "is_mail"};
    static final String[] FIELDS = {"user_type_id", "filter_id", "course_id", "batch_id", "subject_id", "elective_group_id", "elective_id",
            "category_id", "department_id", "position_id", "grade_id", "staff_type_id", "type_id", "message", "is_mail"};

    /** Level 4: send a new notification, or resend the one named by `id`. */
    private JSONObject send(Call call) throws Exception {
        JSONObject n = new JSONObject();
        for (int i = 0; i < PARAMS.length; i++) {
            if (call.param(PARAMS[i]) != null) {
                n.put(FIELDS[i], call.param(PARAMS[i]));
            }
        }
        if (label(USER_TYPES, n.optString("user_type_id")) == null || n.optString("message").trim().isEmpty()) {
            return error("Choose whom to send to and write a message");
        }
        String uid = call.user().getString("uid");
        String id = call.param("id");
        if (id != null) {
            JSONObject old = call.store.find("notifications", "id", id);
            if (old == null) {
                return error("No such notification");
            }
            call.store.insert("notification_resends", new JSONObject().put("notification_id", id).put("uid", uid)
                    .put("created_at", Store.now("yyyy-MM-dd HH:mm:ss")));
            call.store.delete("notification_recipients", "notification_id", id);
            for (String field : FIELDS) {
                old.remove(field);
            }
            for (java.util.Iterator<String> keys = n.keys(); keys.hasNext(); ) {
                String key = keys.next();
                old.put(key, n.get(key));
            }
            n = old;
        } else {
            n.put("uid", uid).put("created_at", Store.now("yyyy-MM-dd HH:mm:ss"));
            call.store.insert("notifications", n);
        }
        for (String to : recipients(call.store, n)) {
            call.store.insert("notification_recipients", new JSONObject().put("notification_id", n.getString("id"))
                    .put("uid", to).put("sent", "0"));
        }
        return new JSONObject().put("status", "success");
    }

    static String nameOf(Store store, String table, String id) {
        JSONObject row = store.find(table, "id", id);
        return row == null ? ("0".equals(id) ? "All" : null) : row.optString("name");
    }

    static JSONObject counts(Store store, JSONObject n) throws Exception {
        List<JSONObject> to = store.where("notification_recipients", "notification_id", n.getString("id"));
        int sent = 0;
        for (JSONObject row : to) {
            sent += row.getString("sent").equals("1") ? 1 : 0;
        }
        String complete = to.isEmpty() ? "2" : sent == to.size() ? "1" : "0";
        return new JSONObject().put("id", n.getString("id")).put("total_count", String.valueOf(to.size()))
                .put("send_count", String.valueOf(sent)).put("is_complete", complete);
    }

    /** Level 5: one page of sent notifications, newest first, with names, ids and counts. */
    private JSONObject list(Call call) throws Exception {
        Store store = call.store;
        List<JSONObject> all = Store.newestFirst(store.table("notifications"));
        JSONArray list = new JSONArray();
        JSONObject year = store.find("academic_years", "current", "1");
        for (JSONObject n : call.page(all)) {
            JSONObject row = counts(store, n);
            for (String field : FIELDS) {
                if (n.has(field) && !field.equals("message")) {
                    row.put(field, n.getString(field));
                }
            }
            String userType = n.getString("user_type_id");
            row.put("user_type", label(USER_TYPES, userType)).put("message", n.getString("message"))
                    .put("created_at", n.getString("created_at")).put("academic_yr", year.getString("name"))
                    .put("created_by", store.find("users", "uid", n.getString("uid")).getString("name"));
            putName(row, "type", label(TYPES, n.optString("type_id")));
            putName(row, "filter", n.has("filter_id") ? filterName(userType, n.getString("filter_id")) : null);
            String[][] names = {{"course", "course_id", "courses"}, {"batch", "batch_id", "batches"}, {"subject", "subject_id", "subjects"},
                    {"elective_group", "elective_group_id", "elective_groups"}, {"elective", "elective_id", "electives"},
                    {"category", "category_id", "categories"}, {"department", "department_id", "departments"},
                    {"position", "position_id", "positions"}, {"grade", "grade_id", "grades"}, {"staff_type", "staff_type_id", "staff_types"}};
            for (String[] name : names) {
                if (n.has(name[1])) {
                    putName(row, name[0], nameOf(store, name[2], n.getString(name[1])));
                }
            }
            list.put(row);
        }
        return new JSONObject().put("send_list", list);
    }

    static void putName(JSONObject row, String key, String value) throws Exception {
        if (value != null) {
            row.put(key, value);
        }
    }

    /**
     * Level 6, the progress poll: the stand-in has no devices to push to, so the queued deliveries of the
     * notifications asked about are done now (as the real server's sender would have done in the meantime).
     */
    private JSONObject counts(Call call) throws Exception {
        JSONArray ids = new JSONArray(call.param("ids", "[]"));
        JSONArray details = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject n = call.store.find("notifications", "id", ids.getString(i));
            if (n == null) {
                continue;
            }
            for (JSONObject row : call.store.where("notification_recipients", "notification_id", n.getString("id"))) {
                row.put("sent", "1");
            }
            details.put(counts(call.store, n));
        }
        return new JSONObject().put("count_details", details);
    }
}
