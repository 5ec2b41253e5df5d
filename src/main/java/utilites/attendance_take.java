package utilites;

/**
 * Takes a batch's day-wise attendance for a date (attendances_entry and course_select open it with the extras
 * batch, timestamp and batch_id): the same screen as StudentDayWiseAttendance, under the name these callers use.
 */
public class attendance_take extends StudentDayWiseAttendance {
}
