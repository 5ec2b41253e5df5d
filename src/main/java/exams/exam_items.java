/*
 * One line of an exam report: subject, date, exam title, mark, remarks and average. All are stored
 * as text and returned exactly as set, and unset fields read null.
 */
package exams;

public class exam_items {
    private String subject;
    private String date;
    private String exam_title;
    private String mark;
    private String remarks;
    /**
     * Holds the average as given text. Nothing here computes it from mark or parses it as a
     * number.
     */
    private String averge;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setExam_title(String exam_title) {
        this.exam_title = exam_title;
    }

    public String getExam_title() {
        return exam_title;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAverge(String averge) {
        this.averge = averge;
    }

    public String getAverge() {
        return averge;
    }
}
