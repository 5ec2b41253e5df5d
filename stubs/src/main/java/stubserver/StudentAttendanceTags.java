// Part of the stand-in school server: students' attendance.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class StudentAttendanceTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.on("get_course_list", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONArray courses = new JSONArray();
                for (JSONObject batch : teacherBatches(call, call.param("academic_yr", currentYear(call.store)))) {
                    JSONObject course = call.store.find("courses", "id", batch.getString("course_id"));
                    courses.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                            .put("course_name", course.getString("name"))
                            .put("is_class_teacher", batch.getString("class_teacher_id").equals(teacherId(call)) ? 1 : 0)
                            .put("attendance_mode", AttendanceTags.setting(call.store, "student_mode")));
                }
                return new JSONObject().put("courses", courses);
            }
        });
        server.on("attendance_batch", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONArray batches = new JSONArray();
                for (JSONObject batch : teacherBatches(call, currentYear(call.store))) {
                    batches.put(new JSONObject().put("id", batch.getString("id"))
                            .put("name", AttendanceTags.batchName(call.store, batch.getString("id"))));
                }
                return new JSONObject().put("batches", batches);
            }
        });
        server.on("attendance_settings", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject student = call.store.find("students", "id", call.param("student_id", ""));
                if (student == null || call.store.find("batches", "id", student.optString("batch_id")) == null) {
                    return new JSONObject().put("status", 0).put("message", "No Active Batch");
                }
                String mode = AttendanceTags.setting(call.store, "student_mode");
                return new JSONObject().put("status", 1).put("message", "")
                        .put("flag", mode.equals("1") ? 2 : mode.equals("2") ? 3 : 1);
            }
        });
        server.on("add_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return call.param("level", "").equals("2") ? markDay(call) : dayList(call);
            }
        });
        server.on("daily_subject_wise_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return periodList(call);
            }
        });
        server.on("manage_subjectwise_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return call.param("type", "").equals("2") ? editPeriod(call) : togglePeriod(call);
            }
        });
        server.on("student_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONArray attendance = new JSONArray();
                for (JSONObject absence : call.store.where("student_attendances", "student_id", call.param("student_id", ""))) {
                    attendance.put(new JSONObject().put("id", absence.getString("id")).put("date", absence.getString("date"))
                            .put("leave_type", leaveTypeName(call.store, absence.getString("leave_type_id")))
                            .put("reason", absence.getString("reason")));
                }
                return new JSONObject().put("attendance", attendance);
            }
        });
        server.on("student_subjectwise_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return studentPeriods(call);
            }
        });
    }

    // ---- day-wise ----

    private JSONObject dayList(Call call) throws Exception {
        String date = call.param("date", "");
        if (AttendanceTags.parse(date) == null) {
            return new JSONObject().put("status", 0).put("message", "Invalid date");
        }
        JSONArray students = new JSONArray();
        for (JSONObject student : call.store.where("students", "batch_id", call.param("batch_id", ""))) {
            JSONObject absence = dayAbsence(call.store, student.getString("id"), date);
            students.put(new JSONObject().put("student_id", student.getString("id")).put("name", Store.fullName(student))
                    .put("roll_no", student.getString("admission_no")).put("is_leave", absence == null ? 0 : 1)
                    .put("absent_leave_type", absence == null ? "" : leaveTypeName(call.store, absence.getString("leave_type_id")))
                    .put("absent_leave_type_id", absence == null ? "" : absence.getString("leave_type_id"))
                    .put("absent_reason", absence == null ? "" : absence.getString("reason")));
        }
        JSONArray types = new JSONArray();
        for (JSONObject type : call.store.table("student_leave_types")) {
            types.put(new JSONObject().put("type_id", type.getString("id")).put("type", type.getString("name")));
        }
        return new JSONObject().put("status", 1).put("students", students).put("leave_type", types);
    }

    private JSONObject markDay(Call call) throws Exception {
        String studentId = call.param("StudentAttentance[student_id]", "");
        String date = call.param("StudentAttentance[date]", "");
        JSONObject student = call.store.find("students", "id", studentId);
        JSONObject errors = new JSONObject();
        if (student == null) {
            errors.put("student_id", new JSONArray().put("Student cannot be blank."));
        }
        if (AttendanceTags.parse(date) == null) {
            errors.put("date", new JSONArray().put("Date cannot be blank."));
        }
        boolean present = call.param("is_present", "").equals("1");
        String typeId = call.param("StudentAttentance[leave_type_id]", "");
        String reason = call.param("StudentAttentance[reason]", "").trim();
        if (!present && call.store.find("student_leave_types", "id", typeId) == null) {
            errors.put("leave_type_id", new JSONArray().put("Leave type cannot be blank."));
        }
        if (!present && reason.isEmpty()) {
            errors.put("reason", new JSONArray().put("Reason cannot be blank."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors);
        }
        JSONObject absence = dayAbsence(call.store, studentId, date);
        if (present) {
            if (absence != null) {
                call.store.table("student_attendances").remove(absence);
            }
            return new JSONObject().put("status", "success").put("is_present", "1");
        }
        if (absence == null) {
            absence = call.store.insert("student_attendances", new JSONObject().put("student_id", studentId)
                    .put("batch_id", student.getString("batch_id")).put("date", date));
        }
        absence.put("leave_type_id", typeId).put("reason", reason);
        return new JSONObject().put("status", "success").put("is_present", "0");
    }

    // ---- subject-wise (per period) ----

    private JSONObject periodList(Call call) throws Exception {
        String date = call.param("date", "");
        int weekday = AttendanceTags.weekday(date);
        if (weekday < 0) {
            return new JSONObject().put("status", 0).put("message", "Invalid date");
        }
        String batchId = call.param("batch_id", "");
        String timingId = call.param("class_timing_id", "");
        JSONArray timings = new JSONArray();
        for (JSONObject timing : call.store.table("class_timings")) {
            timings.put(new JSONObject().put("id", timing.getString("id")).put("time", AttendanceTags.time(timing)));
            if (timingId.isEmpty()) {
                timingId = timing.getString("id");
            }
        }
        JSONObject entry = null;
        for (JSONObject row : call.store.where("timetable_entries", "batch_id", batchId)) {
            if (row.getInt("weekday_id") == weekday && row.getString("class_timing_id").equals(timingId)) {
                entry = row;
            }
        }
        JSONArray students = new JSONArray();
        for (JSONObject student : call.store.where("students", "batch_id", batchId)) {
            JSONObject absence = entry == null ? null : periodAbsence(call.store, student.getString("id"), date, entry.getString("id"));
            students.put(new JSONObject().put("id", student.getInt("id")).put("name", Store.fullName(student))
                    .put("status", entry == null ? "0" : "1").put("message", entry == null ? "Not Assigned" : "")
                    .put("is_present", absence == null ? "1" : "0")
                    .put("attendance_id", absence == null ? "" : absence.getString("id"))
                    .put("leave_type_id", absence == null ? "" : absence.getString("leave_type_id"))
                    .put("leave_type", absence == null ? "" : leaveTypeName(call.store, absence.getString("leave_type_id")))
                    .put("reason", absence == null ? "" : absence.getString("reason"))
                    .put("timetable_id", entry == null ? "" : entry.getString("id"))
                    .put("weekday_id", entry == null ? "" : entry.getString("weekday_id"))
                    .put("subject_id", entry == null ? "" : entry.getString("subject_id")));
        }
        JSONArray types = new JSONArray();
        for (JSONObject type : call.store.table("student_leave_types")) {
            types.put(new JSONObject().put("key", type.getString("id")).put("value", type.getString("name")));
        }
        return new JSONObject().put("status", 1).put("class_timing_id", timingId).put("timings", timings)
                .put("students", students).put("leave_types", types);
    }

    private JSONObject togglePeriod(Call call) throws Exception {
        JSONObject entry = checkedEntry(call);
        if (entry == null) {
            return new JSONObject().put("status", "error");
        }
        String studentId = call.param("student_id", "");
        String date = call.param("date", "");
        JSONObject absence = periodAbsence(call.store, studentId, date, entry.getString("id"));
        if (absence != null) {
            call.store.table("student_subject_absences").remove(absence);
            return new JSONObject().put("status", "success").put("is_present", 1);
        }
        absence = newPeriodAbsence(call, entry).put("leave_type_id", "").put("reason", "");
        return new JSONObject().put("status", "success").put("is_present", 0).put("attendance_id", absence.getString("id"));
    }

    private JSONObject editPeriod(Call call) throws Exception {
        JSONObject entry = checkedEntry(call);
        JSONObject errors = new JSONObject();
        if (call.store.find("student_leave_types", "id", call.param("leavetype_id", "")) == null) {
            errors.put("leavetype_id", new JSONArray().put("Leave type cannot be blank."));
        }
        if (call.param("reason", "").trim().isEmpty()) {
            errors.put("reason", new JSONArray().put("Reason cannot be blank."));
        }
        if (entry == null || errors.length() > 0) {
            return new JSONObject().put("status", "error").put("errors", errors.toString());
        }
        JSONObject absence = periodAbsence(call.store, call.param("student_id"), call.param("date"), entry.getString("id"));
        if (absence == null) {
            absence = newPeriodAbsence(call, entry);
        }
        absence.put("leave_type_id", call.param("leavetype_id")).put("reason", call.param("reason").trim());
        return new JSONObject().put("status", "success").put("attendance_id", absence.getString("id"));
    }

    /** The student's periods on a date, with the teacher and whether the student was there. */
    private JSONObject studentPeriods(Call call) throws Exception {
        JSONObject student = call.store.find("students", "id", call.param("student_id", ""));
        String date = call.param("date", "");
        int weekday = AttendanceTags.weekday(date);
        if (student == null || weekday < 0) {
            return new JSONObject().put("flag", 1).put("message", "Invalid request");
        }
        if (weekday > 5) {
            return new JSONObject().put("flag", 1).put("message", AttendanceTags.NOT_WEEKDAY);
        }
        JSONArray timings = new JSONArray();
        for (JSONObject timing : call.store.table("class_timings")) {
            for (JSONObject entry : call.store.where("timetable_entries", "class_timing_id", timing.getString("id"))) {
                if (entry.getInt("weekday_id") != weekday || !entry.getString("batch_id").equals(student.getString("batch_id"))) {
                    continue;
                }
                JSONObject subject = call.store.find("subjects", "id", entry.getString("subject_id"));
                JSONObject teacher = call.store.find("teachers", "id", subject.getString("teacher_id"));
                JSONObject absence = periodAbsence(call.store, student.getString("id"), date, entry.getString("id"));
                timings.put(new JSONObject().put("id", timing.getString("id")).put("start_time", timing.getString("start_time"))
                        .put("end_time", timing.getString("end_time")).put("subject", subject.getString("name"))
                        .put("employee", teacher == null ? "" : Store.fullName(teacher)).put("is_present", absence == null ? 1 : 0)
                        .put("leave_type", absence == null ? "" : leaveTypeName(call.store, absence.getString("leave_type_id")))
                        .put("reason", absence == null ? "" : absence.getString("reason")));
            }
        }
        return new JSONObject().put("flag", 0).put("timings", timings);
    }

    // ---- helpers ----

    /** The timetable entry a period request names, if the student, date and entry agree; else null. */
    private static JSONObject checkedEntry(Call call) throws Exception {
        JSONObject entry = call.store.find("timetable_entries", "id", call.param("timetable_id", ""));
        JSONObject student = call.store.find("students", "id", call.param("student_id", ""));
        if (entry == null || student == null || !student.getString("batch_id").equals(entry.getString("batch_id"))
                || AttendanceTags.weekday(call.param("date", "")) != entry.getInt("weekday_id")) {
            return null;
        }
        return entry;
    }

    private static JSONObject newPeriodAbsence(Call call, JSONObject entry) throws Exception {
        return call.store.insert("student_subject_absences", new JSONObject().put("student_id", call.param("student_id"))
                .put("date", call.param("date")).put("timetable_id", entry.getString("id"))
                .put("subject_id", entry.getString("subject_id")).put("weekday_id", entry.getString("weekday_id")));
    }

    private static JSONObject dayAbsence(Store store, String studentId, String date) {
        return AttendanceTags.absence(store, "student_attendances", "student_id", studentId, date, null);
    }

    private static JSONObject periodAbsence(Store store, String studentId, String date, String timetableId) {
        return AttendanceTags.absence(store, "student_subject_absences", "student_id", studentId, date, timetableId);
    }

    private static String leaveTypeName(Store store, String id) throws Exception {
        JSONObject type = store.find("student_leave_types", "id", id);
        return type == null ? "" : type.getString("name");
    }

    private static String teacherId(Call call) {
        JSONObject teacher = AttendanceTags.teacherOf(call);
        return teacher == null ? "" : teacher.optString("id");
    }

    private static String currentYear(Store store) {
        JSONObject year = store.find("academic_years", "current", "1");
        return year == null ? "" : year.optString("id");
    }

    /** The batches of a year that the signed-in teacher teaches or is class teacher of. */
    private static List<JSONObject> teacherBatches(Call call, String yearId) throws Exception {
        String teacher = teacherId(call);
        List<JSONObject> batches = new ArrayList<JSONObject>();
        for (JSONObject batch : call.store.where("batches", "academic_year_id", yearId)) {
            boolean teaches = batch.getString("class_teacher_id").equals(teacher);
            for (JSONObject subject : call.store.where("subjects", "batch_id", batch.getString("id"))) {
                teaches = teaches || subject.getString("teacher_id").equals(teacher);
            }
            if (teaches) {
                batches.add(batch);
            }
        }
        return batches;
    }
}
