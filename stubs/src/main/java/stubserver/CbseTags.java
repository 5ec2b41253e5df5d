// Part of the stand-in school server: CBSE 2017 exams — exam groups, schedules, the subject scores (periodic test,
// notebook, subject enrichment, written exam), result cards with their report card, and co-scholastic skill grades.
package stubserver;

import static stubserver.ExamTags.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CbseTags implements SchoolServer.Area {
    @Override
    public void register(SchoolServer server) {
        server.on("cbse_exam_17", this::exams);
        server.on("cbse17_exam_result", this::results);
        server.on("co_scholastic_skills", this::skills);
        server.onFile("reports", this::report);
    }

    private Object exams(Call call) throws Exception {
        String level = call.param("level", "");
        if (level.equals("3")) {
            return scores(call);
        }
        JSONObject batch = call.store.find("batches", "id", call.param("batch_id", ""));
        if (batch == null) {
            return error("Batch not found");
        }
        JSONObject header = header(call.store, batch, null);
        JSONObject student = studentFor(call);
        if (student != null && isFamily(call.user())) {
            header.put("student_name", Store.fullName(student));
        }
        JSONArray list = new JSONArray();
        if (level.equals("2")) {
            JSONObject group = call.store.find("cbse_exam_groups", "id", call.param("exam_group_id", ""));
            if (group == null) {
                return error("Exam group not found");
            }
            header.put("examination", group.getString("name"));
            for (JSONObject exam : call.store.where("cbse_schedules", "exam_group_id", group.getString("id"))) {
                list.put(new JSONObject().put("id", exam.getString("id")).put("subject", subjectName(call.store, exam))
                        .put("start_time", exam.getString("start_time")).put("end_time", exam.getString("end_time"))
                        .put("max_mark", exam.getString("max_mark")).put("min_mark", exam.getString("min_mark")));
            }
            return new JSONObject().put("header", header).put("scheduled_subjects", list);
        }
        for (JSONObject group : call.store.where("cbse_exam_groups", "batch_id", batch.getString("id"))) {
            list.put(new JSONObject().put("id", group.getString("id")).put("name", group.getString("name"))
                    .put("type", group.getString("type")).put("class", group.getString("class"))
                    .put("is_final", group.getString("is_final")).put("date_published", group.getString("date_published"))
                    .put("result_published", group.getString("result_published")).put("exam_date", group.getString("exam_date")));
        }
        return new JSONObject().put("header", header).put("exam_groups", list);
    }

    /** Students and parents: a published group's (exam_id) subject scores; staff: every student's score in a schedule. */
    private JSONObject scores(Call call) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject group;
        JSONObject header;
        if (isFamily(call.user())) {
            group = call.store.find("cbse_exam_groups", "id", call.param("exam_id", ""));
            JSONObject student = studentFor(call);
            if (group == null || student == null) {
                return error("Exam group or student not found");
            }
            header = header(call.store, batchOf(call.store, group), group);
            for (JSONObject exam : call.store.where("cbse_schedules", "exam_group_id", group.getString("id"))) {
                JSONObject score = score(call.store, exam, student.getString("id"));
                if (score != null && published(group)) {
                    list.put(score.put("id", exam.getString("id")).put("subject", subjectName(call.store, exam)));
                }
            }
        } else {
            JSONObject exam = call.store.find("cbse_schedules", "id", call.param("exam_id", ""));
            if (exam == null) {
                return error("Exam not found");
            }
            group = call.store.find("cbse_exam_groups", "id", exam.getString("exam_group_id"));
            JSONObject batch = batchOf(call.store, group);
            header = header(call.store, batch, group).put("subject", subjectName(call.store, exam));
            int roll = 0;
            for (JSONObject student : batchStudents(call.store, batch.getString("id"))) {
                roll++;
                JSONObject score = score(call.store, exam, student.getString("id"));
                if (score != null) {
                    list.put(score.put("id", student.getString("id")).put("student_name", Store.fullName(student))
                            .put("roll_no", String.valueOf(roll)));
                }
            }
        }
        return new JSONObject().put("header", header).put("scores", list);
    }

    /** Level 1: a batch's students; level 2: one student's result card, a row per exam group with its scores and report. */
    private JSONObject results(Call call) throws Exception {
        JSONObject batch = call.store.find("batches", "id", call.param("batch_id", ""));
        if (batch == null) {
            return error("Batch not found");
        }
        JSONObject header = header(call.store, batch, null);
        JSONArray list = new JSONArray();
        if (!call.param("level", "").equals("2")) {
            for (JSONObject student : batchStudents(call.store, batch.getString("id"))) {
                list.put(new JSONObject().put("id", student.getString("id")).put("name", Store.fullName(student))
                        .put("admission_no", student.optString("admission_no")));
            }
            return new JSONObject().put("header", header).put("students", list);
        }
        JSONObject student = studentFor(call);
        if (student == null) {
            return error("Student not found");
        }
        int roll = batchStudents(call.store, batch.getString("id")).indexOf(student) + 1;
        header.put("name", Store.fullName(student)).put("admission_no", student.optString("admission_no"))
                .put("roll_no", String.valueOf(roll)).put("date_of_birth", student.optString("date_of_birth"));
        for (JSONObject group : call.store.where("cbse_exam_groups", "batch_id", batch.getString("id"))) {
            JSONArray subjects = new JSONArray();
            JSONObject card = new JSONObject().put("exam_group_name", group.getString("name"));
            if (published(group)) {
                for (JSONObject exam : call.store.where("cbse_schedules", "exam_group_id", group.getString("id"))) {
                    JSONObject score = score(call.store, exam, student.getString("id"));
                    if (score != null) {
                        subjects.put(new JSONObject().put("subject", subjectName(call.store, exam)).put("remark", score.getString("remark"))
                                .put("score", score.getString("total") + " (" + score.getString("grade") + ")"));
                    }
                }
                card.put("url", call.link("reports", student.getString("id"), group.getString("id"), "report-card.txt"));
            }
            list.put(card.put("score", subjects.toString()));
        }
        return new JSONObject().put("header", header).put("scores", list);
    }

    /** reports/<student id>/<exam group id>/report-card.txt: the student's scores in a published exam group. */
    private byte[] report(Store store, String[] path) throws Exception {
        JSONObject student = store.find("students", "id", path[0]);
        JSONObject group = store.find("cbse_exam_groups", "id", path[1]);
        if (student == null || group == null || !published(group)) {
            return null;
        }
        JSONObject batch = batchOf(store, group);
        List<String> fields = new ArrayList<String>(Arrays.asList("Student", Store.fullName(student),
                "Admission no", student.optString("admission_no"), "Class", courseName(store, batch) + " " + batch.optString("name"),
                "Examination", group.getString("name")));
        for (JSONObject exam : store.where("cbse_schedules", "exam_group_id", group.getString("id"))) {
            JSONObject score = score(store, exam, student.getString("id"));
            if (score != null) {
                fields.add(subjectName(store, exam));
                fields.add("periodic test " + score.getString("periodic_test") + ", notebook " + score.getString("note_book")
                        + ", subject enrichment " + score.getString("subject_enrichment") + ", written exam " + score.getString("written_exam")
                        + ", total " + score.getString("total") + " (" + score.getString("grade") + "), " + score.getString("status"));
            }
        }
        return SchoolServer.text("CBSE report card", fields.toArray(new String[0]));
    }

    /** Level 1: the skills [{key,value}]; level 2: the batch's grades in one skill; otherwise a student's own grades. */
    private JSONArray skills(Call call) throws Exception {
        JSONArray list = new JSONArray();
        String batchId = call.param("batch_id", "");
        String level = call.param("level", "");
        if (level.equals("1")) {
            for (JSONObject skill : call.store.table("co_scholastic_skills")) {
                list.put(new JSONObject().put("key", skill.getString("id")).put("value", skill.getString("name")));
            }
        } else if (level.equals("2")) {
            for (JSONObject student : isFamily(call.user()) ? new java.util.ArrayList<JSONObject>() : batchStudents(call.store, batchId)) {
                JSONObject item = new JSONObject().put("id", student.getString("id")).put("name", Store.fullName(student))
                        .put("admission_no", student.optString("admission_no"));
                for (JSONObject grade : call.store.where("co_scholastic_grades", "student_id", student.getString("id"))) {
                    if (batchId.equals(grade.optString("batch_id")) && call.param("coscholastic_id", "").equals(grade.optString("skill_id"))) {
                        item.put("score", grade.getString("grade"));
                    }
                }
                list.put(item);
            }
        } else {
            JSONObject student = studentFor(call);
            for (JSONObject grade : student == null ? new java.util.ArrayList<JSONObject>()
                    : call.store.where("co_scholastic_grades", "student_id", student.getString("id"))) {
                if (batchId.equals(grade.optString("batch_id"))) {
                    JSONObject skill = call.store.find("co_scholastic_skills", "id", grade.getString("skill_id"));
                    list.put(new JSONObject().put("name", skill.getString("name")).put("score", grade.getString("grade")));
                }
            }
        }
        return list;
    }

    /** A student's score in a schedule as the app reads it (a new object), or null. */
    private static JSONObject score(Store store, JSONObject exam, String studentId) throws Exception {
        for (JSONObject row : store.where("cbse_scores", "schedule_id", exam.getString("id"))) {
            if (studentId.equals(row.optString("student_id"))) {
                double total = num(row, "periodic_test") + num(row, "note_book") + num(row, "subject_enrichment") + num(row, "written_exam");
                double percent = total * 100 / num(exam, "max_mark");
                String[] grades = {"A1", "A2", "B1", "B2", "C1", "C2", "D"};
                int step = (int) Math.floor((100 - Math.min(percent, 100)) / 10);
                return new JSONObject().put("periodic_test", row.getString("periodic_test")).put("note_book", row.getString("note_book"))
                        .put("subject_enrichment", row.getString("subject_enrichment")).put("written_exam", row.getString("written_exam"))
                        .put("total", format(total)).put("grade", percent < 33 ? "E" : grades[Math.min(step, 6)])
                        .put("status", total >= num(exam, "min_mark") ? "Pass" : "Fail").put("remark", row.optString("remark"));
            }
        }
        return null;
    }
}
