/*
 * A plain holder for one timetable entry's teacher and subject names; both stay null until their
 * setters are called.
 */
package support;

public class TimeTableModel {
    private String teacherName;
    private String subjectName;

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
