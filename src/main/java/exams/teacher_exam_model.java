/*
 * One exam assignment seen from a teacher: attendance mode, batch, class teacher, course, exam
 * type, id, class-teacher flag, name and semester. All nine are strings with plain getters and
 * setters; nothing is validated, and unset fields read null.
 */
package exams;

public class teacher_exam_model {
    /**
     * Kept as text; nothing here restricts or interprets its value.
     */
    private String attendance_mode;
    private String batch;
    private String class_teacher;
    private String course_name;
    /**
     * Stored as given; this class never branches on the exam type.
     */
    private String exam_type;
    private String id;
    /**
     * Flag held as text. Nothing here ties it to class_teacher, so a caller setting one must set
     * the other to match.
     */
    private String is_class_teacher;
    private String name;
    private String semester;

    public String getAttendance_mode() {
        return attendance_mode;
    }

    public String getBatch() {
        return batch;
    }

    public String getClass_teacher() {
        return class_teacher;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getExam_type() {
        return exam_type;
    }

    public String getId() {
        return id;
    }

    public String getIs_class_teacher() {
        return is_class_teacher;
    }

    public String getName() {
        return name;
    }

    public String getSemester() {
        return semester;
    }

    public void setAttendance_mode(String attendance_mode) {
        this.attendance_mode = attendance_mode;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setClass_teacher(String class_teacher) {
        this.class_teacher = class_teacher;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_class_teacher(String is_class_teacher) {
        this.is_class_teacher = is_class_teacher;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }
}
