package data;

/** One day-wise attendance (leave) record of a teacher, shown on the attendance calendar. */
public class AttendanceCalendarModel {
    public String id;
    public String date;
    public String leave_type;
    public String reason;
    public String half;

    public AttendanceCalendarModel(String id, String date, String leave_type, String reason, String half) {
        this.id = id;
        this.date = date;
        this.leave_type = leave_type;
        this.reason = reason;
        this.half = half;
    }
}
