/*
 * Tests students' attendance across the teacher's, the admin's and the student's screens. Each
 * test signs in, builds a screen with the intent a preceding screen started, waits until the list
 * has its expected number of rows, and then acts on those rows. Switches are flipped with
 * touchAndSet, which raises either a leave dialog or a confirmation. Results are checked against
 * the stub store's tables. markAbsent and a direct post seed absences so the admin and the student
 * can see them. MONDAY, find, touchAndSet and started come from TeacherAttendanceTest.
 */
package com.jaltetor.iqss;

import static com.jaltetor.iqss.TeacherAttendanceTest.MONDAY;
import static com.jaltetor.iqss.TeacherAttendanceTest.find;
import static com.jaltetor.iqss.TeacherAttendanceTest.started;
import static com.jaltetor.iqss.TeacherAttendanceTest.touchAndSet;
import static menu_items.Rows.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import menu_items.student_attendance;
import utilites.StudentDayWiseAttendance;
import utilites.attendance_take;
import utilites.attendances_entry;

/** Students' attendance, taken by a teacher or the admin and seen by the student. */
public class StudentAttendanceTest extends AppTest {
    /**
     * Today's date in the same yyyy-MM-dd form as the dates the screens send and store; it is
     * computed once for each test instance.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private StudentDayWiseAttendance openDayWise(Intent intent) throws Exception {
        StudentDayWiseAttendance screen = Robolectric.buildActivity(StudentDayWiseAttendance.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.newslist);
        // Waits for the batch's two students to show as rows before any row is touched.
        waitUntil(() -> list.getChildCount() == 2);
        return screen;
    }

    /**
     * Works for both ListView and RecyclerView, since both are ViewGroups; the index counts rows
     * currently laid out on screen, not adapter positions.
     */
    private View row(android.app.Activity screen, int id, int index) {
        return ((android.view.ViewGroup) screen.findViewById(id)).getChildAt(index);
    }

    private void markAbsent(String auth, String student, String date) throws Exception {
        // Records a full-day absence for one student in batch 1 with leave type 1 and reason
        // "Cold", as if a teacher had taken it.
        post("tag=add_attendance&level=2&auth_key=" + auth + "&is_present=0&StudentAttentance[student_id]=" + student
                + "&StudentAttentance[date]=" + date + "&StudentAttentance[leave_type_id]=1&StudentAttentance[reason]=Cold"
                + "&StudentAttentance[batch_id]=1");
    }

    @Test
    public void teacherPicksYearAndBatchAndMarksOneStudentAbsent() throws Exception {
        signIn("teacher1", "teacher123");
        TeacherBatches batches = Robolectric.buildActivity(TeacherBatches.class,
                new Intent(context(), TeacherBatches.class).putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE")).setup().get();
        Spinner years = batches.findViewById(R.id.academic_year_spinner);
        waitUntil(() -> years.getCount() == 2);
        // Year index 1 has three batches, while the year loaded at first has one; the retry test
        // below relies on that difference.
        years.setSelection(1, false);
        RecyclerView list = batches.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("A ( Grade 5 )", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The day button on the first batch starts the day-wise taking screen; the test builds
        // that screen itself from the intent that was captured.
        list.getChildAt(0).findViewById(R.id.day_button).performClick();
        Intent intent = started(batches);
        assertEquals(StudentDayWiseAttendance.class.getName(), intent.getComponent().getClassName());

        StudentDayWiseAttendance take = openDayWise(intent);
        // Switching a student off opens a dialog asking for a reason and a leave type before
        // anything is stored.
        touchAndSet((CompoundButton) row(take, R.id.newslist, 0).findViewById(R.id.switch_button), false);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason field is found by type, as the first EditText in the dialog's view tree, not
        // by id.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Fever");
        ((RadioButton) dialog.findViewById(2)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> store.table("student_attendances").size() == 1);
        JSONObject absence = store.table("student_attendances").get(0);
        assertEquals("1", absence.getString("student_id"));
        assertEquals(today, absence.getString("date"));
        // The radio button with view id 2 is stored as leave_type_id "2".
        assertEquals("2", absence.getString("leave_type_id"));
        assertEquals("Fever", absence.getString("reason"));
        waitUntil(() -> "Fever".equals(((TextView) row(take, R.id.newslist, 0).findViewById(R.id.reason_note)).getText().toString()));
        // The second student was not touched and stays present.
        assertTrue(((CompoundButton) row(take, R.id.newslist, 1).findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void retryAfterAFailedYearChoiceListsThatYearsBatches() throws Exception {
        signIn("teacher1", "teacher123");
        TeacherBatches batches = Robolectric.buildActivity(TeacherBatches.class, new Intent(context(), TeacherBatches.class)
                .putExtra("uid", "31").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE")).setup().get();
        Spinner years = batches.findViewById(R.id.academic_year_spinner);
        RecyclerView list = batches.findViewById(R.id.recyclerView);
        // Waits for the first load, the default year with one batch, so the later change in count
        // comes from the new year choice.
        waitUntil(() -> years.getCount() == 2 && list.getChildCount() == 1);
        // The test relies on store.find returning the stored row itself, so changing its auth_key
        // makes the next request fail until the key is restored.
        JSONObject teacher = store.find("users", "username", "teacher1");
        String key = teacher.getString("auth_key");
        teacher.put("auth_key", "expired");
        years.setSelection(1, false);
        // The failed load shows a retry view; the key is restored only after that view is visible.
        waitUntil(() -> batches.findViewById(R.id.retry) != null && batches.findViewById(R.id.retry).isShown());
        teacher.put("auth_key", key);
        batches.findViewById(R.id.retry).performClick();
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("A ( Grade 5 )", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The progress bar must be hidden again once the retried load has listed the batches.
        assertEquals(View.GONE, batches.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void adminTakesTheSameBatchAndMarksTheStudentPresent() throws Exception {
        // Seeds today's absence as the teacher, so the admin's screen opens with that absence
        // already recorded.
        markAbsent(signIn("teacher1", "teacher123").getJSONObject("user").getString("auth_key"), "1", today);
        signIn("admin1", "admin123");
        AttendanceTabbed tabbed = Robolectric.buildActivity(AttendanceTabbed.class,
                new Intent(context(), AttendanceTabbed.class).putExtra("intent", "attendance_admin")).setup().get();
        waitUntil(() -> tabbed.findViewById(R.id.acedamic_year) != null
                && ((Spinner) tabbed.findViewById(R.id.acedamic_year)).getCount() == 2);
        ((Spinner) tabbed.findViewById(R.id.acedamic_year)).setSelection(1, false);
        waitUntil(() -> frames() && ((Spinner) tabbed.findViewById(R.id.batch)).getCount() == 3);
        tabbed.findViewById(R.id.ok_view).performClick();
        Intent intent = started(tabbed);
        assertEquals(StudentDayWiseAttendance.class.getName(), intent.getComponent().getClassName());
        // The admin's choice of batch and year leads to batch_id "1" and today's date on the
        // intent.
        assertEquals("1", intent.getStringExtra("batch_id"));
        assertEquals(today, intent.getStringExtra("timestamp"));
        StudentDayWiseAttendance take = openDayWise(intent);
        CompoundButton sara = row(take, R.id.newslist, 0).findViewById(R.id.switch_button);
        assertEquals("Cold", ((TextView) row(take, R.id.newslist, 0).findViewById(R.id.reason_note)).getText().toString());
        // Switching an absent student back on asks for confirmation, and after that the absence
        // row is deleted from the store.
        touchAndSet(sara, true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> store.table("student_attendances").isEmpty());
    }

    @Test
    public void batchChoiceOpensTheTakingScreen() throws Exception {
        signIn("teacher1", "teacher123");
        attendances_entry entry = Robolectric.buildActivity(attendances_entry.class, new Intent(context(), attendances_entry.class)
                .putExtra("uid", "31").putExtra("teacher_id", "1")).setup().get();
        Spinner batch = entry.findViewById(R.id.batch_drop_down);
        // This spinner has three entries and no leading "All", so position 0 is batch id "1".
        waitUntil(() -> batch.getCount() == 3);
        batch.setSelection(0, false);
        entry.findViewById(R.id.day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 2, 2) is March 2, 2026, a Monday; it is
        // shown as "Mon, March 02, 2026" and sent as MONDAY.
        picker.updateDate(2026, 2, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Mon, March 02, 2026".equals(((EditText) entry.findViewById(R.id.day)).getText().toString()));
        entry.findViewById(R.id.submit).performClick();
        Intent intent = started(entry);
        assertEquals(attendance_take.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("batch_id"));
        assertEquals(MONDAY, intent.getStringExtra("timestamp"));
        attendance_take take = Robolectric.buildActivity(attendance_take.class, intent).setup().get();
        ListView list = take.findViewById(R.id.newslist);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Sara Student", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    private SubjectWiseAttendance openPeriods() throws Exception {
        // The preference is written with commit(), which writes synchronously, so the value is in
        // place before setup() creates the screen.
        context().getSharedPreferences("MODE_MODE", Context.MODE_PRIVATE).edit().putString("MODE_ONE", "1").commit();
        SubjectWiseAttendance screen = Robolectric.buildActivity(SubjectWiseAttendance.class, new Intent(context(), SubjectWiseAttendance.class)
                .putExtra("batch", "A").putExtra("timestamp", MONDAY).putExtra("batch_id", "1")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The batch has two students on the MONDAY period.
        waitUntil(() -> list.getChildCount() == 2);
        return screen;
    }

    private EditAttendance openEdit(SubjectWiseAttendance periods, String reason, int leaveType) throws Exception {
        // The edit icon on the first student's row starts EditAttendance, which is built here from
        // the captured intent.
        row(periods, R.id.recyclerview, 0).findViewById(R.id.editTextView).performClick();
        Intent intent = started(periods);
        EditAttendance edit = Robolectric.buildActivity(EditAttendance.class, intent).setup().get();
        Spinner types = edit.findViewById(R.id.spinner_leave_type);
        // Leave type position 0 is the blank entry; the validation test below picks it to get the
        // "Leave type cannot be blank." error.
        waitUntil(() -> types.getCount() == 3);
        types.setSelection(leaveType, false);
        ((EditText) edit.findViewById(R.id.reasonEditText)).setText(reason);
        frames();
        // Returns without waiting, so each caller waits for the outcome it expects: the screen
        // finishing, or errors being shown.
        edit.findViewById(R.id.ok_button).performClick();
        return edit;
    }

    @Test
    public void teacherMarksAPeriodAndEditsTheLeaveReason() throws Exception {
        signIn("teacher1", "teacher123");
        SubjectWiseAttendance periods = openPeriods();
        // On this screen switching off records the period absence at once, with no dialog.
        touchAndSet((CompoundButton) row(periods, R.id.recyclerview, 0).findViewById(R.id.switch_button), false);
        waitUntil(() -> store.table("student_subject_absences").size() == 1);
        JSONObject absence = store.table("student_subject_absences").get(0);
        assertEquals("1", absence.getString("student_id"));
        assertEquals("1", absence.getString("timetable_id"));
        assertEquals(MONDAY, absence.getString("date"));

        EditAttendance edit = openEdit(periods, "Doctor's visit", 1);
        waitUntil(edit::isFinishing);
        // Reads the same JSONObject fetched before the edit, relying on the store updating that
        // row in place.
        assertEquals("Doctor's visit", absence.getString("reason"));
        assertEquals("1", absence.getString("leave_type_id"));
        // The edit changed the existing row and did not add a second one.
        assertEquals(1, store.table("student_subject_absences").size());
    }

    @Test
    public void editWithoutLeaveTypeOrReasonShowsTheServersErrors() throws Exception {
        signIn("teacher1", "teacher123");
        SubjectWiseAttendance periods = openPeriods();
        EditAttendance edit = openEdit(periods, "", 0);
        TextView typeError = edit.findViewById(R.id.blank_error_view);
        waitUntil(() -> typeError.getVisibility() == View.VISIBLE);
        assertEquals("Leave type cannot be blank.", typeError.getText().toString());
        // The blank reason comes back as the EditText's own error, while the leave type error uses
        // a separate view.
        assertEquals("Reason cannot be blank.", ((EditText) edit.findViewById(R.id.reasonEditText)).getError().toString());
        assertTrue(store.table("student_subject_absences").isEmpty());
    }

    @Test
    public void studentSeesTheAbsenceInBothViews() throws Exception {
        String auth = signIn("teacher1", "teacher123").getJSONObject("user").getString("auth_key");
        markAbsent(auth, "1", today);
        // Seeds a period absence for timetable 2 on MONDAY with reason "Dentist", so the second
        // period row shows as absent.
        post("tag=manage_subjectwise_attendance&type=2&auth_key=" + auth + "&student_id=1&timetable_id=2&weekday_id=1"
                + "&subject_id=2&date=" + MONDAY + "&reason=Dentist&leavetype_id=1");
        signIn("student1", "student123");
        AttendanceChooserPopUp menu = Robolectric.buildActivity(AttendanceChooserPopUp.class, new Intent(context(), AttendanceChooserPopUp.class)
                .putExtra("id", "1").putExtra("module", "INTENT_STUDENT_MODULE")).setup().get();
        menu.findViewById(R.id.day_wise_button).performClick();
        // started() takes the next recorded intent and removes it, so the later call below gets
        // the subject-wise intent, not this one.
        student_attendance days = Robolectric.buildActivity(student_attendance.class, started(menu)).setup().get();
        ListView list = days.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(today, ((TextView) list.getChildAt(0).findViewById(R.id.leave_date)).getText().toString());
        assertEquals("Cold", ((TextView) list.getChildAt(0).findViewById(R.id.reason)).getText().toString());

        menu.findViewById(R.id.subject_wise_button).performClick();
        // The timestamp is added to the captured intent so the student's period view shows MONDAY,
        // not the default date.
        View_Attendance periods = Robolectric.buildActivity(View_Attendance.class, started(menu).putExtra("timestamp", MONDAY)).setup().get();
        RecyclerView rows = periods.findViewById(R.id.recyclerview);
        waitUntil(() -> rows.getChildCount() == 2);
        // Row 1 is timetable 2, the seeded absence; row 0 keeps its default, PRESENT.
        assertEquals("ABSENT", ((TextView) rows.getChildAt(1).findViewById(R.id.status)).getText().toString());
        assertEquals("Dentist", ((TextView) rows.getChildAt(1).findViewById(R.id.reason)).getText().toString());
        assertEquals("PRESENT", ((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString());
    }
}
