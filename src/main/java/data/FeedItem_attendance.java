/*
 * Describes one student's row in an attendance list: identity and roll data, the period it belongs
 * to (timetable, subject, weekday, date), leave or half-day details, and live UI state. Most data
 * sits in private fields behind getters and setters. The RadioButton references, the present_ and
 * late_ flags, late_note, reason and status are public and are read or written directly. Every
 * String field starts null and id starts at 0.
 */
package data;

import android.widget.RadioButton;

public class FeedItem_attendance implements java.io.Serializable {
    /**
     * References to the row's on-screen buttons, filled by setradiobutton; they refer to the views
     * themselves, not to copies of their checked state.
     */
    public RadioButton present;
    public RadioButton late;
    /**
     * Plain flags kept next to the buttons; nothing in this class ties them to the buttons'
     * checked state, so whoever toggles a button must update them too.
     */
    public boolean present_;
    public boolean late_;
    public String late_note;
    /**
     * Public yet also wrapped by getReason and setReason, so direct writes and the accessors act
     * on the same value.
     */
    public String reason;
    public String status;
    private String absent_leave_type_id;
    private String attendance_id;
    private String batch;
    private String date;
    private String employee_no;
    private String half_type;
    /**
     * The only numeric field; it defaults to 0, so an unset id cannot be told apart from a real id
     * of 0.
     */
    private int id;
    private String image;
    private String is_half_day;
    /**
     * Kept as a string, so callers compare its text rather than test a boolean.
     */
    private String is_present;
    private String leave_type;
    private String leave_type_id;
    private String message;
    private String name;
    private String roll_no;
    private String subject;
    private String subject_id;
    private String teacher_id;
    private String timeStamp;
    private String timetable_id;
    private String weekday_id;
    private String absent_id;

    public String getAbsent_leave_type_id() {
        return absent_leave_type_id;
    }

    public String getAttendance_id() {
        return attendance_id;
    }

    public String getBatch() {
        return batch;
    }

    public String getDate() {
        return date;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public String getHalf_type() {
        return half_type;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIs_half_day() {
        return is_half_day;
    }

    public String getIs_present() {
        return is_present;
    }

    public String getLeave_type() {
        return leave_type;
    }

    public String getLeave_type_id() {
        return leave_type_id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTimetable_id() {
        return timetable_id;
    }

    public String getWeekday_id() {
        return weekday_id;
    }

    public void setAbsent_id(String absent_id) {
        this.absent_id = absent_id;
    }

    public void setAbsent_leave_type_id(String absent_leave_type_id) {
        this.absent_leave_type_id = absent_leave_type_id;
    }

    public void setAttendance_id(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

    public void setHalf_type(String half_type) {
        this.half_type = half_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_half_day(String is_half_day) {
        this.is_half_day = is_half_day;
    }

    public void setIs_present(String is_present) {
        this.is_present = is_present;
    }

    public void setLeave_type(String leave_type) {
        this.leave_type = leave_type;
    }

    public void setLeave_type_id(String leave_type_id) {
        this.leave_type_id = leave_type_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimetable_id(String timetable_id) {
        this.timetable_id = timetable_id;
    }

    public void setWeekday_id(String weekday_id) {
        this.weekday_id = weekday_id;
    }

    /**
     * Keeps the present and late buttons in the public fields so they can later be reached through
     * this item.
     */
    public void setradiobutton(RadioButton present, RadioButton late, RadioButton absent) {
        this.present = present;
        this.late = late;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
