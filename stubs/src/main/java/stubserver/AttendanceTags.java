// Part of the stand-in school server: teachers' and students' attendance.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AttendanceTags implements SchoolServer.Area {
    static final String NOT_WEEKDAY = "Selected date is not a weekday";

    @Override
    public void register(SchoolServer server) {
        server.on("teacher_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return teacherAttendance(call);
            }
        });
        server.on("teacher_attendance_settings", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return new JSONObject().put("mode", setting(call.store, "teacher_mode"));
            }
        });
        server.on("teacher_leave_types", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return Store.idNames(call.store.table("employee_leave_types"));
            }
        });
        server.on("teacher_subjectwise_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return teacherSubjectwise(call);
            }
        });
    }

    // ---- teachers, day-wise ----

    private Object teacherAttendance(Call call) throws Exception {
        String level = call.param("level", "");
        if (level.equals("1")) {
            return new JSONObject().put("departments", Store.idNames(call.store.table("departments")));
        }
        if (level.equals("2")) {
            String date = call.param("date", "");
            if (parse(date) == null) {
                return new JSONObject().put("flag", 1).put("message", "Invalid date");
            }
            JSONArray employees = new JSONArray();
            for (JSONObject teacher : call.store.where("teachers", "department_id", call.param("department_id", ""))) {
                JSONObject absence = dayAbsence(call.store, teacher.getString("id"), date);
                JSONObject type = absence == null ? null : call.store.find("employee_leave_types", "id", absence.getString("leave_type_id"));
                employees.put(new JSONObject().put("id", teacher.getInt("id")).put("name", Store.fullName(teacher))
                        .put("employee_no", teacher.getString("employee_no"))
                        .put("is_leave", absence == null ? 0 : 1)
                        .put("absent_leave_type", type == null ? "" : type.getString("name"))
                        .put("absent_leave_type_id", absence == null ? "" : absence.getString("leave_type_id"))
                        .put("absent_reason", absence == null ? "" : absence.getString("reason"))
                        .put("is_half_day", absence == null ? 0 : absence.getInt("is_half_day"))
                        .put("half", absence == null ? 0 : absence.getInt("half")));
            }
            return new JSONObject().put("flag", 0).put("employees", employees);
        }
        if (level.equals("3")) {
            return markTeacherDay(call);
        }
        return teacherCalendar(call);
    }

    private JSONObject markTeacherDay(Call call) throws Exception {
        String employee = call.param("EmployeeAttendances[employee_id]", "");
        String date = call.param("EmployeeAttendances[attendance_date]", "");
        if (call.store.find("teachers", "id", employee) == null || parse(date) == null) {
            return new JSONObject().put("status", "error").put("errors", new JSONObject());
        }
        JSONObject absence = dayAbsence(call.store, employee, date);
        if (call.param("is_present", "").equals("1")) {
            if (absence != null) {
                call.store.table("teacher_attendances").remove(absence);
            }
            return new JSONObject().put("status", "success").put("is_present", 1);
        }
        String typeId = call.param("EmployeeAttendances[employee_leave_type_id]", "");
        String reason = call.param("EmployeeAttendances[reason]", "").trim();
        JSONObject errors = new JSONObject();
        if (call.store.find("employee_leave_types", "id", typeId) == null) {
            errors.put("employee_leave_type_id", new JSONArray().put("Leave type cannot be blank."));
        }
        if (reason.isEmpty()) {
            errors.put("reason", new JSONArray().put("Reason cannot be blank."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors);
        }
        if (absence == null) {
            absence = call.store.insert("teacher_attendances", new JSONObject().put("employee_id", employee).put("date", date));
        }
        String halfDay = call.param("EmployeeAttendances[is_half_day]", "0").equals("1") ? "1" : "0";
        absence.put("leave_type_id", typeId).put("reason", reason).put("is_half_day", halfDay)
                .put("half", halfDay.equals("1") ? call.param("EmployeeAttendances[half]", "1") : "0");
        return new JSONObject().put("status", "success").put("is_present", 0);
    }

    /** The signed-in teacher's own day-wise absences in a month (date = yyyy-MM). */
    private JSONObject teacherCalendar(Call call) throws Exception {
        String month = call.param("date", "");
        JSONArray attendance = new JSONArray();
        JSONObject teacher = teacherOf(call);
        if (teacher != null) {
            SimpleDateFormat calendar = new SimpleDateFormat("yyyy MMM dd hh mm a", Locale.US);
            for (JSONObject absence : call.store.where("teacher_attendances", "employee_id", teacher.getString("id"))) {
                if (!absence.getString("date").startsWith(month + "-")) {
                    continue;
                }
                JSONObject type = call.store.find("employee_leave_types", "id", absence.getString("leave_type_id"));
                attendance.put(new JSONObject().put("id", absence.getInt("id")).put("date", absence.getString("date"))
                        .put("leave_type", type == null ? "" : type.getString("name"))
                        .put("reason", absence.getString("reason")).put("half", absence.getString("half"))
                        .put("calendar_date", calendar.format(parse(absence.getString("date")))));
            }
        }
        return new JSONObject().put("attendance", attendance);
    }

    // ---- teachers, subject-wise (per period) ----

    private Object teacherSubjectwise(Call call) throws Exception {
        String level = call.param("level", "");
        if (level.equals("1")) {
            JSONArray employees = new JSONArray();
            for (JSONObject teacher : call.store.where("teachers", "department_id", call.param("department_id", ""))) {
                employees.put(new JSONObject().put("id", teacher.getString("id")).put("name", Store.fullName(teacher)));
            }
            return new JSONObject().put("employees", employees);
        }
        if (level.equals("3")) {
            return markTeacherPeriod(call);
        }
        String employee;
        if (level.equals("2")) {
            employee = call.param("employee_id", "");
        } else {
            JSONObject teacher = teacherOf(call);
            employee = teacher == null ? "" : teacher.getString("id");
        }
        String date = call.param("date", "");
        int weekday = weekday(date);
        if (weekday < 0) {
            return new JSONObject().put("flag", 1).put("message", "Invalid date");
        }
        if (weekday > 5) {
            return new JSONObject().put("flag", 1).put("message", NOT_WEEKDAY);
        }
        JSONArray timings = new JSONArray();
        for (JSONObject entry : call.store.where("timetable_entries", "weekday_id", weekday)) {
            JSONObject subject = call.store.find("subjects", "id", entry.getString("subject_id"));
            if (subject == null || !subject.getString("teacher_id").equals(employee)) {
                continue;
            }
            JSONObject absence = periodAbsence(call.store, employee, date, entry.getString("id"));
            JSONObject type = absence == null ? null : call.store.find("employee_leave_types", "id", absence.getString("leave_type_id"));
            JSONObject timing = call.store.find("class_timings", "id", entry.getString("class_timing_id"));
            timings.put(new JSONObject().put("id", timing.getString("id")).put("time", time(timing))
                    .put("subject", subject.getString("name")).put("batch", batchName(call.store, entry.getString("batch_id")))
                    .put("timetable_id", entry.getString("id")).put("subject_id", subject.getString("id"))
                    .put("weekday_id", String.valueOf(weekday))
                    .put("absent_id", absence == null ? "" : absence.getString("id"))
                    .put("leave_type", type == null ? "" : type.getString("name"))
                    .put("leave_type_id", absence == null ? "" : absence.getString("leave_type_id"))
                    .put("reason", absence == null ? "" : absence.getString("reason"))
                    .put("is_present", absence == null ? 1 : 0));
        }
        return new JSONObject().put("flag", 0).put("timings", timings);
    }

    private JSONObject markTeacherPeriod(Call call) throws Exception {
        String employee = call.param("employee_id", "");
        String date = call.param("date", "");
        String timetableId = call.param("timetable_id", "");
        JSONObject entry = call.store.find("timetable_entries", "id", timetableId);
        if (call.store.find("teachers", "id", employee) == null || entry == null || weekday(date) != entry.getInt("weekday_id")) {
            return new JSONObject().put("status", "error");
        }
        JSONObject absence = periodAbsence(call.store, employee, date, timetableId);
        if (call.param("is_present", "").equals("1")) {
            if (absence != null) {
                call.store.table("teacher_subject_absences").remove(absence);
            }
            return new JSONObject().put("status", "success").put("is_present", "1");
        }
        String typeId = call.param("leavetype_id", "");
        String reason = call.param("reason", "").trim();
        if (call.store.find("employee_leave_types", "id", typeId) == null || reason.isEmpty()) {
            return new JSONObject().put("status", "error");
        }
        if (absence == null) {
            absence = call.store.insert("teacher_subject_absences", new JSONObject().put("employee_id", employee)
                    .put("date", date).put("timetable_id", timetableId).put("subject_id", entry.getString("subject_id"))
                    .put("weekday_id", entry.getString("weekday_id")));
        }
        absence.put("leave_type_id", typeId).put("reason", reason);
        return new JSONObject().put("status", "success").put("is_present", "0");
    }

    // ---- helpers ----

    /** The row of a table for one person (field = id) on a date, and for one period when timetableId is given. */
    static JSONObject absence(Store store, String table, String field, String id, String date, String timetableId) {
        for (JSONObject row : store.where(table, field, id)) {
            if (row.optString("date").equals(date) && (timetableId == null || row.optString("timetable_id").equals(timetableId))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject dayAbsence(Store store, String employee, String date) {
        return absence(store, "teacher_attendances", "employee_id", employee, date, null);
    }

    private static JSONObject periodAbsence(Store store, String employee, String date, String timetableId) {
        return absence(store, "teacher_subject_absences", "employee_id", employee, date, timetableId);
    }

    /** The teacher row of the signed-in user (a teacher or staff member), or null. */
    static JSONObject teacherOf(Call call) {
        JSONObject user = call.user();
        return user == null ? null : call.store.find("teachers", "uid", user.optString("uid"));
    }

    static String setting(Store store, String name) {
        List<JSONObject> rows = store.table("attendance_settings");
        return rows.isEmpty() ? "" : rows.get(0).optString(name);
    }

    static String batchName(Store store, String batchId) throws Exception {
        JSONObject batch = store.find("batches", "id", batchId);
        JSONObject course = batch == null ? null : store.find("courses", "id", batch.getString("course_id"));
        return batch == null ? "" : (course == null ? "" : course.getString("name") + " - ") + batch.getString("name");
    }

    static String time(JSONObject timing) throws Exception {
        return timing.getString("start_time") + " - " + timing.getString("end_time");
    }

    static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return date.matches("\\d{4}-\\d{2}-\\d{2}") ? format.parse(date) : null;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** 1 (Monday) to 7 (Sunday), or -1 for a date that does not parse. */
    static int weekday(String date) {
        return parse(date) == null ? -1 : java.time.LocalDate.parse(date).getDayOfWeek().getValue();
    }
}
