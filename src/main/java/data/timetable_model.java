/*
 * Describes one timetable slot as seven strings: start and end time, subject, batch, course,
 * employee and a separate time. Each is stored and returned unchanged, and unset ones read null.
 */
package data;

public class timetable_model {
    private String start_time;
    private String end_time;
    private String subject;
    private String batch;
    private String course;
    private String employee;
    /**
     * Held apart from start_time and end_time. Nothing here derives it from them or keeps the
     * three consistent.
     */
    private String time;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getSubject() {
        return subject;
    }

    public String getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getEmployee() {
        return employee;
    }

    public String getTime() {
        return time;
    }

    /**
     * Setters take the text as given and never check a time format or that start comes before end.
     */
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
