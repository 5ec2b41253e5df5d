/*
 * Carries one row of CBSE exam data from the JSON parsing in the screens to their list adapters,
 * as a set of string fields with matching getters and setters. Different screens fill different
 * subsets. The score screen sets the id, the remark and whichever optional score fields arrive.
 * The student list sets only the id, student name and admission number. Any field a screen does
 * not set stays null.
 */
package cbse_2017;

/**
 * No field is validated or converted. Marks, totals, dates and flags are all kept as the exact
 * strings received, so any arithmetic or comparison must parse them first.
 */
public class CBSEModel {
    /**
     * Its meaning depends on the screen. In the score list it is a score row's id. In
     * StudentsListResults it is a student's id, which is passed on as the "student_id" extra.
     */
    private String id;
    private String name;
    private String type;
    private String class_name;
    /**
     * Flag-like values such as is_final are kept as text; nothing here interprets them.
     */
    private String is_final;
    private String date_published;
    private String result_published;
    private String exam_date;
    private String subject;
    private String start_time;
    private String end_time;
    /**
     * max_mark and min_mark are strings, so comparing them with a score as text goes wrong:
     * "10".compareTo("9") is negative even though 10 is greater than 9.
     */
    private String max_mark;
    private String min_mark;
    private String score;
    /**
     * StudentsListResults sets this from the "admission_no" key and shows it as the second line of
     * each student row.
     */
    private String admission_no;
    /**
     * The score screen fills this from the JSON key "path".
     */
    private String image_path;
    private String roll_no;
    private String student_name;
    private String remark;
    private String status;
    /**
     * CBSEExamScore sets written_exam, periodic_test, note_book and subject_enrichment together:
     * either all four or none.
     */
    private String written_exam;
    private String periodic_test;
    private String note_book;
    private String subject_enrichment;
    /**
     * total and grade are set independently of the component scores, each only when its own key is
     * present.
     */
    private String total;
    private String grade;
    /**
     * The two split pairs are filled together: both names and both scores, or none of them.
     */
    private String split1_name;
    private String split1_score;
    private String split2_name;
    private String split2_score;

    /**
     * Setters store the value exactly as given, including null or an empty string.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setIs_final(String is_final) {
        this.is_final = is_final;
    }

    public String getIs_final() {
        return is_final;
    }

    public void setDate_published(String date_published) {
        this.date_published = date_published;
    }

    public String getDate_published() {
        return date_published;
    }

    public void setResult_published(String result_published) {
        this.result_published = result_published;
    }

    public String getResult_published() {
        return result_published;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public String getExam_date() {
        return exam_date;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setMax_mark(String max_mark) {
        this.max_mark = max_mark;
    }

    public String getMax_mark() {
        return max_mark;
    }

    public void setMin_mark(String min_mark) {
        this.min_mark = min_mark;
    }

    public String getMin_mark() {
        return min_mark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setAdmission_no(String admission_no) {
        this.admission_no = admission_no;
    }

    public String getAdmission_no() {
        return admission_no;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setWritten_exam(String written_exam) {
        this.written_exam = written_exam;
    }

    public String getWritten_exam() {
        return written_exam;
    }

    public void setPeriodic_test(String periodic_test) {
        this.periodic_test = periodic_test;
    }

    public String getPeriodic_test() {
        return periodic_test;
    }

    public void setNote_book(String note_book) {
        this.note_book = note_book;
    }

    public String getNote_book() {
        return note_book;
    }

    public void setSubject_enrichment(String subject_enrichment) {
        this.subject_enrichment = subject_enrichment;
    }

    public String getSubject_enrichment() {
        return subject_enrichment;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    public void setSplit1_name(String split1_name) {
        this.split1_name = split1_name;
    }

    public String getSplit1_name() {
        return split1_name;
    }

    public void setSplit1_score(String split1_score) {
        this.split1_score = split1_score;
    }

    public String getSplit1_score() {
        return split1_score;
    }

    public void setSplit2_name(String split2_name) {
        this.split2_name = split2_name;
    }

    public String getSplit2_name() {
        return split2_name;
    }

    public void setSplit2_score(String split2_score) {
        this.split2_score = split2_score;
    }

    public String getSplit2_score() {
        return split2_score;
    }
}
