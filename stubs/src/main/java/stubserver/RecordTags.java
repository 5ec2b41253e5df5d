// Part of the stand-in school server: leaves, logs, achievements (and their certificates), courses, timetables,
// batch, student and teacher lists.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class RecordTags implements SchoolServer.Area {
    private static final String[] LEAVE_STATUS = {"Pending", "Approved", "Rejected", "Cancelled"};
    private static final String[] DAYS = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    @Override
    public void register(SchoolServer server) {
        server.on("leaves_teacher", this::leaves);
        server.on("get_leave_types", c -> new JSONObject().put("leave_types", Store.array(c.store.table("leave_types"))));
        server.on("add_leave", this::addLeave);
        server.on("log", this::logs);
        server.on("log_category", c -> Store.array(c.store.table("log_categories")));
        server.on("create_log", c -> saveLog(c, null));
        server.on("update_log", this::updateLog);
        server.on("delete_log", this::deleteLog);
        server.on("achievements", this::achievements);
        server.onFile("achievements", this::certificate);
        server.on("courses", this::courses);
        server.on("get_all_courses", this::allCourses);
        server.on("students_list", this::students);
        server.on("teachers_list", this::teachers);
        server.on("timetable", this::timetable);
    }

    // ---- leaves

    private JSONObject leaves(Call call) throws Exception {
        String teacher = call.param("id", profile(call, "3"));
        JSONArray list = new JSONArray();
        for (JSONObject leave : call.store.where("leaves", "teacher_id", teacher)) {
            int status = leave.getInt("status");
            JSONObject type = call.store.find("leave_types", "id", leave.getString("leave_type_id"));
            JSONObject row = new JSONObject().put("leave_type", type == null ? "" : type.getString("name"))
                    .put("is_half_day", leave.getString("is_half_day")).put("status", LEAVE_STATUS[status])
                    .put("status_value", String.valueOf(status)).put("reason", leave.getString("reason"))
                    .put("startdate", show(leave.getString("start_date"))).put("enddate", show(leave.getString("end_date")));
            if (leave.has("response")) {
                row.put("response", leave.getString("response"));
            }
            list.put(row);
        }
        return new JSONObject().put("leaves", list);
    }

    private JSONObject addLeave(Call call) throws Exception {
        JSONObject errors = new JSONObject();
        if (call.store.find("leave_types", "id", call.param("leave_type_id", "")) == null) {
            errors.put("leave_type_id", new JSONArray().put("Leave type is invalid."));
        }
        Date start = parse(call.param("start_date", ""));
        Date end = parse(call.param("end_date", ""));
        if (start == null) {
            errors.put("from_date", new JSONArray().put("Start date cannot be blank."));
        }
        if (end == null) {
            errors.put("to_date", new JSONArray().put("End date cannot be blank."));
        } else if (start != null && end.before(start)) {
            errors.put("to_date", new JSONArray().put("End date must not be before the start date."));
        }
        boolean half = "1".equals(call.param("ishalfday"));
        if (half && start != null && end != null && !start.equals(end)) {
            errors.put("is_half_day", new JSONArray().put("A half-day leave must start and end on the same day."));
        }
        if (call.param("reason", "").trim().isEmpty()) {
            errors.put("reason", new JSONArray().put("Reason cannot be blank."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        call.store.insert("leaves", new JSONObject().put("teacher_id", profile(call, "3"))
                .put("leave_type_id", call.param("leave_type_id")).put("start_date", iso.format(start))
                .put("end_date", iso.format(end)).put("is_half_day", half ? "1" : "0").put("half", call.param("half", "0"))
                .put("reason", call.param("reason").trim()).put("status", "0"));
        return new JSONObject().put("status", "success");
    }

    /** The app sends dates as it shows them ("dd MMM , yyyy"). */
    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("dd MMM , yyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String show(String isoDate) throws ParseException {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate));
    }

    // ---- logs

    private JSONObject logs(Call call) throws Exception {
        String me = call.user().getString("uid");
        String student = call.param("student_id", "");
        if (student.isEmpty() && "2".equals(call.user().getString("type"))) {
            student = call.user().getString("profile_id");
        }
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
        JSONArray list = new JSONArray();
        for (JSONObject log : call.store.where("logs", "student_id", student)) {
            JSONObject author = call.store.find("users", "uid", log.getString("created_by"));
            JSONObject category = call.store.find("log_categories", "id", log.getString("category_id"));
            list.put(new JSONObject().put("id", log.getString("id")).put("comment", log.getString("comment"))
                    .put("created_by", author == null ? "" : author.getString("name"))
                    .put("category", category == null ? "" : category.getString("name"))
                    .put("date", shown.format(stored.parse(log.getString("created_at"))))
                    .put("flag", me.equals(log.getString("created_by")) ? "1" : "0"));
        }
        return new JSONObject().put("log", list);
    }

    private JSONObject updateLog(Call call) throws Exception {
        if (call.param("LogComment[id]") == null) {
            JSONObject log = call.store.find("logs", "id", call.param("id", ""));
            if (log == null) {
                return new JSONObject().put("error", "true").put("error_msg", "The log was not found.");
            }
            return new JSONObject().put("LogComment", new JSONObject().put("id", log.getString("id"))
                    .put("comment", log.getString("comment")).put("category_id", log.getString("category_id")));
        }
        JSONObject log = call.store.find("logs", "id", call.param("LogComment[id]"));
        if (log == null || !log.getString("created_by").equals(call.user().getString("uid"))) {
            return new JSONObject().put("error", "true").put("error_msg", "You can only change your own logs.");
        }
        return saveLog(call, log);
    }

    private JSONObject saveLog(Call call, JSONObject log) throws Exception {
        if (!"3".equals(call.user().getString("type"))) {
            return new JSONObject().put("error", "true").put("error_msg", "Only teachers can write logs.");
        }
        JSONObject errors = new JSONObject();
        String category = call.param("LogComment[category_id]", "");
        String comment = call.param("LogComment[comment]", "").trim();
        if (call.store.find("log_categories", "id", category) == null) {
            errors.put("category_id", new JSONArray().put("Category is invalid."));
        }
        if (comment.isEmpty()) {
            errors.put("comment", new JSONArray().put("Comment cannot be blank."));
        }
        if (log == null && call.store.find("students", "id", call.param("LogComment[user_id]", "")) == null) {
            return new JSONObject().put("error", "true").put("error_msg", "The student was not found.");
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors.toString());
        }
        if (log == null) {
            log = call.store.insert("logs", new JSONObject().put("student_id", call.param("LogComment[user_id]"))
                    .put("batch_id", call.param("batch_id", "")).put("notice", call.param("LogComment[notice]", "0"))
                    .put("created_by", call.user().getString("uid"))
                    .put("created_at", Store.now("yyyy-MM-dd HH:mm:ss")));
        }
        log.put("category_id", category).put("comment", comment);
        return new JSONObject().put("status", "success");
    }

    private JSONObject deleteLog(Call call) throws Exception {
        JSONObject log = call.store.find("logs", "id", call.param("id", ""));
        if (log == null || !log.getString("created_by").equals(call.user().getString("uid"))) {
            return new JSONObject().put("error", "true").put("error_msg", "You can only delete your own logs.");
        }
        call.store.delete("logs", "id", log.getString("id"));
        return new JSONObject().put("status", "success");
    }

    // ---- achievements and a student's courses

    private JSONObject achievements(Call call) throws Exception {
        String type = call.param("type", "3".equals(call.user().getString("type")) ? "2" : "1");
        String id = call.param("id", call.user().optString("profile_id"));
        JSONArray list = new JSONArray();
        for (JSONObject row : call.store.where("achievements", "owner_id", id)) {
            if (type.equals(row.getString("owner_type"))) {
                list.put(new JSONObject().put("title", row.getString("title")).put("description", row.getString("description"))
                        .put("date", row.getString("date")).put("doc_title", row.getString("doc_title"))
                        .put("file_path", call.link("achievements", row.getString("id"), row.getString("doc_title") + ".txt")));
            }
        }
        return new JSONObject().put("achievements", list);
    }

    /** achievements/<id>/<doc title>.txt: the achievement's certificate, made out to its student or teacher. */
    private byte[] certificate(Store store, String[] path) throws Exception {
        JSONObject row = store.find("achievements", "id", path[0]);
        if (row == null) {
            return null;
        }
        JSONObject owner = store.find(row.getString("owner_type").equals("1") ? "students" : "teachers", "id", row.getString("owner_id"));
        return SchoolServer.text(row.getString("doc_title"), "Awarded to", Store.fullName(owner),
                "For", row.getString("title"), "Description", row.getString("description"), "Date", row.getString("date"));
    }

    private JSONObject courses(Call call) throws Exception {
        JSONObject student = call.store.find("students", "id", call.param("id", profile(call, "2")));
        if (student == null) {
            return new JSONObject().put("error", "true").put("error_msg", "The student was not found.");
        }
        JSONObject batch = call.store.find("batches", "id", student.getString("batch_id"));
        JSONObject header = new JSONObject().put("name", Store.fullName(student))
                .put("admission_no", student.getString("admission_no"))
                .put("course_student", call.store.name("courses", batch.getString("course_id")))
                .put("batch_student", batch.getString("name"));
        JSONArray data = new JSONArray();
        for (JSONObject row : call.store.where("student_batches", "student_id", student.getString("id"))) {
            JSONObject b = call.store.find("batches", "id", row.getString("batch_id"));
            JSONObject item = new JSONObject().put("year", call.store.name("academic_years", b.getString("academic_year_id")))
                    .put("courses", call.store.name("courses", b.getString("course_id"))).put("batch", b.getString("name"))
                    .put("status_id", row.getString("status_id"));
            if (row.has("semester")) {
                item.put("semester", row.getString("semester"));
            }
            data.put(item);
        }
        return new JSONObject().put("header", header).put("data", data);
    }

    // ---- all courses

    /** Years, and each course once per year it has batches in (id "course_year"), with the batches under it. */
    private JSONObject allCourses(Call call) throws Exception {
        JSONArray years = new JSONArray();
        JSONArray courses = new JSONArray();
        JSONArray batches = new JSONArray();
        for (JSONObject year : call.store.table("academic_years")) {
            years.put(new JSONObject().put("id", year.getString("id")).put("name", year.getString("name")));
            for (JSONObject course : call.store.table("courses")) {
                String key = course.getString("id") + "_" + year.getString("id");
                boolean any = false;
                for (JSONObject batch : call.store.where("batches", "course_id", course.getString("id"))) {
                    if (year.getString("id").equals(batch.getString("academic_year_id"))) {
                        batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                                .put("course_id", key));
                        any = true;
                    }
                }
                if (any) {
                    courses.put(new JSONObject().put("id", key).put("name", course.getString("name"))
                            .put("acedamic_id", year.getString("id")));
                }
            }
        }
        return new JSONObject().put("acedamic_year", years).put("courses", courses).put("batches", batches);
    }

    // ---- student and teacher lists

    /** Students of batch_id and/or of parent_id (both when both are sent); else the signed-in parent's children. */
    private JSONObject students(Call call) throws Exception {
        String batch = call.param("batch_id");
        String parent = batch == null && call.param("parent_id") == null ? profile(call, "1") : call.param("parent_id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject student : call.store.table("students")) {
            if ((batch == null || batch.equals(student.optString("batch_id")))
                    && (parent == null || parent.equals(student.optString("parent_id")))) {
                rows.add(student);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject student : rows) {
            list.put(new JSONObject().put("id", student.getInt("id")).put("admission_no", student.getString("admission_no"))
                    .put("name", Store.fullName(student)));
        }
        return new JSONObject().put("students", list);
    }

    private JSONObject teachers(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject teacher : call.store.table("teachers")) {
            list.put(new JSONObject().put("id", teacher.getInt("id")).put("employee_no", teacher.getString("employee_no"))
                    .put("name", Store.fullName(teacher)));
        }
        return new JSONObject().put("teachers", list);
    }

    // ---- timetable

    /** The periods of a batch, of a student's batch or of a teacher, grouped by weekday. */
    private JSONObject timetable(Call call) throws Exception {
        String batch = call.param("batch_id");
        String teacher = call.param("teacher_id");
        String student = call.param("student_id");
        String type = call.user().getString("type");
        if (batch == null && teacher == null && student == null) {
            if ("3".equals(type)) {
                teacher = call.user().getString("profile_id");
            } else {
                student = call.user().optString("profile_id");
            }
        }
        if (student != null) {
            JSONObject row = call.store.find("students", "id", student);
            batch = row == null ? "" : row.getString("batch_id");
        }
        List<JSONObject> periods = new ArrayList<JSONObject>();
        for (JSONObject period : call.store.table("timetable")) {
            List<JSONObject> subjects = subjects(call.store, period);
            boolean mine = false;
            for (JSONObject subject : subjects) {
                mine |= teacher != null && teacher.equals(subject.getString("teacher_id"));
            }
            if (batch != null ? batch.equals(period.getString("batch_id")) : mine) {
                periods.add(period);
            }
        }
        Collections.sort(periods, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int day = a.optInt("weekday") - b.optInt("weekday");
                return day != 0 ? day : a.optString("start_time").compareTo(b.optString("start_time"));
            }
        });
        JSONArray days = new JSONArray();
        JSONObject day = null;
        for (JSONObject period : periods) {
            String name = DAYS[period.getInt("weekday")];
            if (day == null || !day.getString("day").equals(name)) {
                day = new JSONObject().put("day", name).put("periods", new JSONArray());
                days.put(day);
            }
            day.getJSONArray("periods").put(periodRow(call.store, period));
        }
        return new JSONObject().put("timetable", days);
    }

    private static List<JSONObject> subjects(Store store, JSONObject period) {
        List<JSONObject> subjects = new ArrayList<JSONObject>();
        JSONArray ids = period.optJSONArray("subject_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            subjects.add(store.find("subjects", "id", ids.optString(i)));
        }
        return subjects;
    }

    private JSONObject periodRow(Store store, JSONObject period) throws Exception {
        JSONObject batch = store.find("batches", "id", period.getString("batch_id"));
        List<JSONObject> subjects = subjects(store, period);
        JSONObject row = new JSONObject().put("id", period.getString("id")).put("start_time", period.getString("start_time"))
                .put("end_time", period.getString("end_time")).put("batch", batch.getString("name"))
                .put("course", store.name("courses", batch.getString("course_id")));
        if (subjects.size() == 1) {
            row.put("subject", subjects.get(0).getString("name")).put("employee", teacherName(store, subjects.get(0)));
        } else {
            JSONArray electives = new JSONArray();
            for (JSONObject subject : subjects) {
                electives.put(new JSONObject().put("subject", subject.getString("name")).put("teacher", teacherName(store, subject)));
            }
            row.put("subject", "Elective").put("employee", "").put("electives", electives);
        }
        return row;
    }

    private static String teacherName(Store store, JSONObject subject) throws Exception {
        JSONObject teacher = store.find("teachers", "id", subject.getString("teacher_id"));
        return teacher == null ? "" : Store.fullName(teacher);
    }

    // ---- helpers

    /** The profile id of the signed-in user when of the given type, else "". */
    private static String profile(Call call, String type) throws Exception {
        JSONObject user = call.user();
        return type.equals(user.getString("type")) ? user.optString("profile_id") : "";
    }
}
