// Part of the stand-in school server: exams — academic years, a teacher's and a student's batches, exam groups,
// scheduled subjects, the marks teachers enter, a student's scores and the passed/failed/pending summary built from them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ExamTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.on("getAcademicYears", this::academicYears);
        server.on("teacher_batches", this::teacherBatches);
        server.on("check_exam_type", this::checkExamType);
        server.on("student_batches", this::studentBatches);
        // exam_student asks for the summary by uid alone, without an auth key; the levels need one
        server.onOpen("exams", this::exams);
        server.on("exam_schedules", this::schedules);
        server.on("add_exam_score", this::addScore);
    }

    private JSONObject academicYears(Call call) throws Exception {
        JSONArray years = new JSONArray();
        for (JSONObject year : call.store.table("academic_years")) {
            years.put(new JSONObject().put("name", year.getString("name")).put("key", year.getString("id")));
        }
        return new JSONObject().put("academicYears", years);
    }

    /** myClass: the year's batches the signed-in teacher leads; tutorClass: those where they teach a subject. */
    private JSONObject teacherBatches(Call call) throws Exception {
        JSONObject user = call.user();
        String teacher = "3".equals(user.getString("type")) ? user.optString("profile_id") : "";
        JSONArray mine = new JSONArray(), tutor = new JSONArray();
        for (JSONObject batch : call.store.where("batches", "academic_year_id", call.param("academic_yr", ""))) {
            boolean teaches = false;
            for (JSONObject subject : call.store.where("subjects", "batch_id", batch.getString("id"))) {
                teaches |= teacher.equals(subject.optString("teacher_id"));
            }
            if (teacher.equals(batch.optString("class_teacher_id"))) {
                mine.put(batchCard(call.store, batch));
            }
            if (teaches) {
                tutor.put(batchCard(call.store, batch));
            }
        }
        return new JSONObject().put("myClass", mine).put("tutorClass", tutor);
    }

    private JSONObject batchCard(Store store, JSONObject batch) throws Exception {
        JSONObject teacher = store.find("teachers", "id", batch.optString("class_teacher_id"));
        JSONObject card = new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                .put("batch", batch.getString("name")).put("course", courseName(store, batch))
                .put("class_teacher", teacher == null ? "" : Store.fullName(teacher))
                .put("exam_type", batch.optString("exam_type", "1"));
        if (batch.has("semester")) {
            card.put("semester", batch.getString("semester"));
        }
        return card;
    }

    private JSONObject checkExamType(Call call) throws Exception {
        JSONObject batch = call.store.find("batches", "id", call.param("batch_id", ""));
        return batch == null ? error("Batch not found") : new JSONObject().put("type", batch.optString("exam_type", "1"));
    }

    /** The batches of the signed-in student (or of a parent's child), with the exam type that picks the exam screens. */
    private JSONObject studentBatches(Call call) throws Exception {
        JSONObject student = studentFor(call);
        if (student == null) {
            return error("Student not found");
        }
        List<JSONObject> rows = call.store.where("student_batches", "student_id", student.getString("id"));
        if (rows.isEmpty()) {
            rows.add(new JSONObject().put("batch_id", student.getString("batch_id")).put("status_id", "0"));
        }
        String[] statuses = {"Failed", "In progress", "Passed", "Alumni", "Discontinued"};
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject batch = call.store.find("batches", "id", row.getString("batch_id"));
            JSONObject item = new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                    .put("course", courseName(call.store, batch))
                    .put("academic_year", call.store.find("academic_years", "id", batch.getString("academic_year_id")).getString("name"))
                    .put("status", statuses[Integer.parseInt(row.optString("status_id", "0")) + 1])
                    .put("exam_type", batch.optString("exam_type", "1"));
            if (row.has("semester")) {
                item.put("semester", row.getString("semester"));
            }
            list.put(item);
        }
        return new JSONObject().put("batches", list);
    }

    private JSONObject exams(Call call) throws Exception {
        String level = call.param("level", "");
        if (call.user() == null && !level.isEmpty()) {
            return new JSONObject().put("error", true).put("message", "Invalid auth key");
        }
        switch (level) {
            case "1":
                return groups(call, false);
            case "2":
                return call.param("exam_group_id") != null ? schedules(call) : groups(call, true);
            case "3":
                return scores(call);
            case "4":
                return markSheet(call);
            default:
                return summary(call);
        }
    }

    /** A batch's exam groups; students and parents get result_published as "1"/"0", staff get the details. */
    private JSONObject groups(Call call, boolean forStudent) throws Exception {
        JSONObject batch = call.store.find("batches", "id", call.param("batch_id", ""));
        if (batch == null) {
            return error("Batch not found");
        }
        JSONArray list = new JSONArray();
        for (JSONObject group : call.store.where("exam_groups", "batch_id", batch.getString("id"))) {
            JSONObject item = new JSONObject().put("exam_group_id", group.getString("id")).put("name", group.getString("name"));
            if (forStudent) {
                item.put("result_published", published(group) ? "1" : "0");
            } else {
                item.put("result_published", group.getString("result_published")).put("exam_type", group.getString("exam_type"))
                        .put("is_published", group.getString("is_published")).put("exam_date", group.getString("exam_date"));
            }
            list.put(item);
        }
        return new JSONObject().put("header", header(call.store, batch, null)).put("exam_groups", list);
    }

    private JSONObject schedules(Call call) throws Exception {
        JSONObject group = call.store.find("exam_groups", "id", call.param("exam_group_id", ""));
        if (group == null) {
            return error("Exam group not found");
        }
        JSONArray list = new JSONArray();
        for (JSONObject exam : call.store.where("exam_schedules", "exam_group_id", group.getString("id"))) {
            list.put(new JSONObject().put("exam_id", exam.getString("id")).put("subject", subjectName(call.store, exam))
                    .put("start_time", exam.getString("start_time")).put("end_time", exam.getString("end_time"))
                    .put("max_mark", exam.getString("max_mark")).put("min_mark", exam.getString("min_mark")));
        }
        return new JSONObject().put("header", header(call.store, batchOf(call.store, group), group)).put("scheduled_subjects", list);
    }

    /** One student's marks in an exam group: subject, result (Pass/Fail against the minimum), mark and/or grade. */
    private JSONObject scores(Call call) throws Exception {
        JSONObject group = call.store.find("exam_groups", "id", call.param("exam_group_id", ""));
        JSONObject student = studentFor(call);
        if (group == null || student == null) {
            return error("Exam group or student not found");
        }
        boolean family = isFamily(call.user());
        JSONArray list = new JSONArray();
        for (JSONObject exam : call.store.where("exam_schedules", "exam_group_id", group.getString("id"))) {
            JSONObject score = score(call.store, exam.getString("id"), student.getString("id"));
            if (score == null || (family && !published(group))) {
                continue;
            }
            double mark = Double.parseDouble(score.getString("marks"));
            JSONObject item = new JSONObject().put("subject", subjectName(call.store, exam))
                    .put("result", mark >= num(exam, "min_mark") ? "Pass" : "Fail").put("remark", score.optString("remarks"));
            if (group.getString("exam_type").contains("Marks")) {
                item.put("mark", score.getString("marks"));
            }
            if (group.getString("exam_type").contains("Grades")) {
                item.put("grade", grade(mark, num(exam, "max_mark"), num(exam, "min_mark")));
            }
            list.put(item);
        }
        return new JSONObject().put("header", header(call.store, batchOf(call.store, group), group)).put("scores", list);
    }

    /** The mark sheet of one scheduled subject (exam_id): every student of the batch with the mark entered so far. */
    private JSONObject markSheet(Call call) throws Exception {
        JSONObject exam = call.store.find("exam_schedules", "id", call.param("exam_id", ""));
        if (isFamily(call.user()) || exam == null) {
            return error("Exam not found");
        }
        JSONObject group = call.store.find("exam_groups", "id", exam.getString("exam_group_id"));
        JSONObject batch = batchOf(call.store, group);
        JSONArray list = new JSONArray();
        for (JSONObject student : batchStudents(call.store, batch.getString("id"))) {
            JSONObject score = score(call.store, exam.getString("id"), student.getString("id"));
            JSONObject item = new JSONObject().put("student_id", student.getString("id")).put("name", Store.fullName(student))
                    .put("remark", score == null ? "" : score.optString("remarks"));
            if (score != null) {
                item.put("mark", score.getString("marks"))
                        .put("grade", grade(Double.parseDouble(score.getString("marks")), num(exam, "max_mark"), num(exam, "min_mark")));
            }
            list.put(item);
        }
        JSONObject header = header(call.store, batch, group).put("subject", subjectName(call.store, exam))
                .put("max_mark", exam.getString("max_mark"));
        return new JSONObject().put("header", header).put("scores", list);
    }

    /** A teacher or admin enters (or corrects) one student's mark in a scheduled subject. */
    private JSONObject addScore(Call call) throws Exception {
        if (isFamily(call.user())) {
            return error("Only staff can enter marks");
        }
        JSONObject exam = call.store.find("exam_schedules", "id", call.param("exam_id", ""));
        if (exam == null) {
            return error("Exam not found");
        }
        JSONObject group = call.store.find("exam_groups", "id", exam.getString("exam_group_id"));
        String studentId = call.param("student_id", "");
        boolean inBatch = false;
        for (JSONObject student : batchStudents(call.store, group.getString("batch_id"))) {
            inBatch |= student.getString("id").equals(studentId);
        }
        if (!inBatch) {
            return error("The student is not in this batch");
        }
        double mark;
        try {
            mark = Double.parseDouble(call.param("marks", ""));
        } catch (NumberFormatException e) {
            mark = -1;
        }
        if (mark < 0 || mark > num(exam, "max_mark")) {
            return error("The mark must be between 0 and " + exam.getString("max_mark"));
        }
        JSONObject score = score(call.store, exam.getString("id"), studentId);
        if (score == null) {
            score = call.store.insert("exam_scores", new JSONObject().put("exam_id", exam.getString("id")).put("student_id", studentId));
        }
        score.put("marks", call.param("marks")).put("remarks", call.param("remarks", ""));
        return new JSONObject().put("status", "success");
    }

    /** exam_student: the student's subjects passed and failed in published groups, and the groups still pending. */
    private JSONObject summary(Call call) throws Exception {
        JSONObject student = call.store.find("students", "uid", call.param("uid", ""));
        JSONArray pass = new JSONArray(), fail = new JSONArray(), pending = new JSONArray();
        for (JSONObject group : student == null ? new ArrayList<JSONObject>()
                : call.store.where("exam_groups", "batch_id", student.getString("batch_id"))) {
            if (!published(group)) {
                pending.put(new JSONObject().put("group_name", group.getString("name")).put("date", group.getString("exam_date")));
                continue;
            }
            for (JSONObject exam : call.store.where("exam_schedules", "exam_group_id", group.getString("id"))) {
                JSONObject score = score(call.store, exam.getString("id"), student.getString("id"));
                if (score == null) {
                    continue;
                }
                double total = 0;
                List<JSONObject> all = call.store.where("exam_scores", "exam_id", exam.getString("id"));
                for (JSONObject other : all) {
                    total += Double.parseDouble(other.getString("marks"));
                }
                JSONObject item = new JSONObject().put("subject_name", subjectName(call.store, exam))
                        .put("group_name", group.getString("name")).put("marks", score.getString("marks"))
                        .put("remarks", score.optString("remarks")).put("date", group.getString("exam_date"))
                        .put("averge", format(total / all.size()));
                (Double.parseDouble(score.getString("marks")) >= num(exam, "min_mark") ? pass : fail).put(item);
            }
        }
        JSONObject header = new JSONObject().put("passed", pass.length()).put("failed", fail.length()).put("pending", pending.length());
        return new JSONObject().put("header", header).put("pass", pass).put("fail", fail).put("pending", pending);
    }

    // ---- shared with CbseTags ----

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("error_msg", message);
    }

    static boolean isFamily(JSONObject user) {
        return user == null || "1".equals(user.optString("type")) || "2".equals(user.optString("type"));
    }

    static boolean published(JSONObject group) {
        return "Yes".equals(group.optString("result_published"));
    }

    static double num(JSONObject row, String field) {
        return Double.parseDouble(row.optString(field, "0"));
    }

    static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    static String courseName(Store store, JSONObject batch) {
        return store.name("courses", batch.optString("course_id"));
    }

    static String subjectName(Store store, JSONObject exam) {
        return store.name("subjects", exam.optString("subject_id"));
    }

    static JSONObject batchOf(Store store, JSONObject group) {
        return store.find("batches", "id", group.optString("batch_id"));
    }

    static JSONObject header(Store store, JSONObject batch, JSONObject group) throws Exception {
        JSONObject header = new JSONObject().put("course", courseName(store, batch)).put("batch", batch.optString("name"));
        return group == null ? header : header.put("examination", group.optString("name"));
    }

    private static JSONObject score(Store store, String examId, String studentId) {
        for (JSONObject row : store.where("exam_scores", "exam_id", examId)) {
            if (studentId.equals(row.optString("student_id"))) {
                return row;
            }
        }
        return null;
    }

    private static String grade(double mark, double max, double min) {
        double percent = max == 0 ? 0 : mark * 100 / max;
        return mark < min ? "F" : percent >= 90 ? "A+" : percent >= 75 ? "A" : percent >= 60 ? "B" : percent >= 50 ? "C" : "D";
    }

    /** The students of a batch: its current students and those the batch history lists, by id. */
    static List<JSONObject> batchStudents(Store store, String batchId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject student : store.table("students")) {
            boolean member = batchId.equals(student.optString("batch_id"));
            for (JSONObject row : store.where("student_batches", "student_id", student.optString("id"))) {
                member |= batchId.equals(row.optString("batch_id"));
            }
            if (member) {
                found.add(student);
            }
        }
        return found;
    }

    /** The student a call is about: a student's own row, a parent's child (student_id), or student_id for staff. */
    static JSONObject studentFor(Call call) {
        JSONObject user = call.user();
        String type = user == null ? "" : user.optString("type");
        if ("2".equals(type)) {
            return call.store.find("students", "uid", user.optString("uid"));
        }
        JSONObject student = call.store.find("students", "id", call.param("student_id", ""));
        if ("1".equals(type) && student != null && !student.optString("parent_id").equals(user.optString("profile_id"))) {
            return null;
        }
        return student;
    }
}
