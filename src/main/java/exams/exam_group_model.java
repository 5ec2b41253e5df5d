/*
 * Describes one exam group (id, name, status, type, two flags and a date) as seven strings. Each
 * setter stores its value unchanged and each getter returns it, so unset fields read null.
 */
package exams;

public class exam_group_model {
    private String id;
    private String name;
    private String exam_status;
    private String type;
    /**
     * Flags are kept as text. Callers must compare them as strings, and nothing here limits their
     * values.
     */
    private String is_date;
    private String is_exam;
    /**
     * Stored as given, with no date parsing or format check.
     */
    private String date;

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

    public void setExam_status(String exam_status) {
        this.exam_status = exam_status;
    }

    public String getExam_status() {
        return exam_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setIs_date(String is_date) {
        this.is_date = is_date;
    }

    public String getIs_date() {
        return is_date;
    }

    public void setIs_exam(String is_exam) {
        this.is_exam = is_exam;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /** the result-published text set by setIs_exam */
    public String getIs_exam_published() {
        return is_exam;
    }
}
