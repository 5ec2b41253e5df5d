/*
 * Tests teachers' attendance: the admin takes it day-wise and per period, and the teacher sees the
 * results as a list, a calendar and period rows. The file also holds static helpers used by
 * StudentAttendanceTest: MONDAY, find for views without ids, touchAndSet for flipping switches as
 * a user would, and started for the next intent an activity launched. Each test signs in, builds
 * its screen under Robolectric and polls with waitUntil until the asynchronous loads and writes
 * show up in the view or in the stub store. Some tests first seed rows directly, with store.insert
 * or markDay.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import utilites.TeacherAttendanceTake;

/** Teachers' attendance, taken by the admin and seen by the teacher. */
public class TeacherAttendanceTest extends AppTest {
    /**
     * A Monday, March 2, 2026; the day before it, "2026-03-01", is a Sunday and is used in the
     * weekend test.
     */
    static final String MONDAY = "2026-03-02";
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Searches depth-first, checking the root before its children and the children in index order.
     * It returns the first view of the given type, or null if there is none, and it can return
     * root itself.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void touchAndSet(CompoundButton button, boolean checked) {
        // Dispatches an ACTION_DOWN at (0,0) before changing the state, so the button has received
        // a touch as it would from a real tap; setChecked alone involves no touch.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.setChecked(checked);
    }

    /** Fills the leave dialog (reason, leave type) and presses OK. */
    private void fillLeaveDialog(String reason, int leaveType) throws Exception {
        // Also waits for the radio button with the leave type's id, since the leave types can be
        // added to the dialog after it first shows.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(leaveType) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(reason);
        ((RadioButton) dialog.findViewById(leaveType)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static Intent started(android.app.Activity activity) {
        // Returns and removes the next intent the activity started, or null if it started none, so
        // consecutive calls return successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void markDay(String auth, String employee, String date) throws Exception {
        // Records a full-day absence with leave type 2 and reason "Flu" for the given employee and
        // date.
        post("tag=teacher_attendance&level=3&auth_key=" + auth + "&is_present=0&EmployeeAttendances[employee_id]=" + employee
                + "&EmployeeAttendances[attendance_date]=" + date + "&EmployeeAttendances[employee_leave_type_id]=2"
                + "&EmployeeAttendances[reason]=Flu&EmployeeAttendances[is_half_day]=0&EmployeeAttendances[half]=0");
    }

    private AttendanceTabbed openTabbed() throws Exception {
        AttendanceTabbed tabbed = Robolectric.buildActivity(AttendanceTabbed.class,
                new Intent(context(), AttendanceTabbed.class).putExtra("intent", "attendance_admin")).setup().get();
        // The department spinner is looked up on each poll because it may not be in the view
        // hierarchy yet; it is ready once it shows three entries.
        waitUntil(() -> tabbed.findViewById(R.id.spinner_departments) != null
                && ((Spinner) tabbed.findViewById(R.id.spinner_departments)).getCount() == 3);
        return tabbed;
    }

    @Test
    public void eachChoiceOfTheMenuOpensItsScreen() throws Exception {
        signIn("teacher1", "teacher123");
        TeacherAttendanceChooser menu = Robolectric.buildActivity(TeacherAttendanceChooser.class,
                new Intent(context(), TeacherAttendanceChooser.class).putExtra("module", "INTENT_STUDENT_MODULE")).setup().get();
        // Each click is followed at once by started(), so every assertion reads the intent of the
        // button just pressed.
        menu.findViewById(R.id.my_subject_wise_attendance_button).performClick();
        Intent subjectWise = started(menu);
        assertEquals(TeacherSubjectWiseAttendanceView.class.getName(), subjectWise.getComponent().getClassName());
        assertEquals(today, subjectWise.getStringExtra("timestamp"));
        menu.findViewById(R.id.my_day_wise_attendance_button).performClick();
        assertEquals(TeacherDayWiseAttendanceView.class.getName(), started(menu).getComponent().getClassName());
        menu.findViewById(R.id.take_attendance_button).performClick();
        assertEquals(TeacherBatches.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void adminMarksOneTeacherAbsentAndAnotherPresent() throws Exception {
        signIn("admin1", "admin123");
        // Pre-records teacher 3 as absent today, so switching that row on has an absence to
        // delete.
        store.insert("teacher_attendances", new JSONObject().put("employee_id", "3").put("date", today)
                .put("leave_type_id", "1").put("reason", "Trip").put("is_half_day", "0").put("half", "0"));
        AttendanceTabbed tabbed = openTabbed();
        ((Spinner) tabbed.findViewById(R.id.spinner_departments)).setSelection(1, false);
        // Runs the spinner's posted selection callback before the button is pressed; without it
        // the department would still count as unchosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabbed.findViewById(R.id.day_wise_button).performClick();
        Intent intent = started(tabbed);
        assertEquals(TeacherAttendanceTake.class.getName(), intent.getComponent().getClassName());
        assertEquals(today, intent.getStringExtra("timestamp"));

        TeacherAttendanceTake take = Robolectric.buildActivity(TeacherAttendanceTake.class, intent).setup().get();
        ListView list = take.findViewById(R.id.newslist);
        waitUntil(() -> list.getChildCount() == 2);
        touchAndSet((CompoundButton) list.getChildAt(0).findViewById(R.id.switch_button), false);
        fillLeaveDialog("Fever", 2);
        // The leave dialog's OK triggers an asynchronous write, so the test polls for employee 1's
        // row.
        waitUntil(() -> store.where("teacher_attendances", "employee_id", "1").size() == 1);
        touchAndSet((CompoundButton) list.getChildAt(1).findViewById(R.id.switch_button), true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> store.where("teacher_attendances", "employee_id", "3").isEmpty());

        JSONObject absence = store.where("teacher_attendances", "employee_id", "1").get(0);
        assertEquals(today, absence.getString("date"));
        assertEquals("2", absence.getString("leave_type_id"));
        assertEquals("Fever", absence.getString("reason"));
        waitUntil(() -> "Fever".equals(((TextView) list.getChildAt(0).findViewById(R.id.reason_note)).getText().toString()));
        // Leave type 2 is shown as "Sick leave".
        assertEquals("Sick leave", ((TextView) list.getChildAt(0).findViewById(R.id.leaveType_note)).getText().toString());
    }

    @Test
    public void noDepartmentChosenIsRefused() throws Exception {
        signIn("admin1", "admin123");
        AttendanceTabbed tabbed = openTabbed();
        tabbed.findViewById(R.id.day_wise_button).performClick();
        // With no department chosen, the screen shows a toast and starts no activity.
        assertEquals(tabbed.getString(R.string.please_check_input), ShadowToast.getTextOfLatestToast());
        assertNull(started(tabbed));
    }

    @Test
    public void teacherSeesTheAbsenceOnTheCalendar() throws Exception {
        markDay(signIn("admin1", "admin123").getJSONObject("user").getString("auth_key"), "1", today);
        signIn("teacher1", "teacher123");
        TeacherDayWiseAttendanceView view = Robolectric.buildActivity(TeacherDayWiseAttendanceView.class,
                new Intent(context(), TeacherDayWiseAttendanceView.class).putExtra("id", "31").putExtra("module", "attendance_student")).setup().get();
        ListView list = view.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Sick leave", ((TextView) list.getChildAt(0).findViewById(R.id.leave_type)).getText().toString());
        assertEquals("Flu", ((TextView) list.getChildAt(0).findViewById(R.id.reason)).getText().toString());
        // The absence recorded for today appears as exactly one calendar event on today's date.
        assertEquals(1, ((com.github.sundeepk.compactcalendarview.CompactCalendarView) view.findViewById(R.id.compactcalendar_view))
                .getEvents(new Date()).size());
    }

    @Test
    public void adminMarksAPeriodAndTheTeacherSeesIt() throws Exception {
        signIn("admin1", "admin123");
        TeacherSubjectWiseAttendance take = Robolectric.buildActivity(TeacherSubjectWiseAttendance.class,
                new Intent(context(), TeacherSubjectWiseAttendance.class).putExtra("timestamp", MONDAY)
                        .putExtra("department_id", "1").putExtra("department_name", "Science")).setup().get();
        Spinner teachers = take.findViewById(R.id.spinner_select_teacher);
        TextView empty = take.findViewById(R.id.emptyTextView);
        String pick = take.getString(R.string.please_select_any_teacher);
        // Waits for both the three teacher entries and the prompt text, so the first teacher is
        // selected only after the screen has asked for one.
        waitUntil(() -> teachers.getCount() == 3 && pick.equals(empty.getText().toString()));
        teachers.setSelection(1, false);
        RecyclerView periods = take.findViewById(R.id.recyclerview);
        waitUntil(() -> periods.getChildCount() == 2);
        // On this screen the status button, not a switch, opens the leave dialog.
        periods.getChildAt(0).findViewById(R.id.status_button).performClick();
        fillLeaveDialog("Meeting", 1);
        waitUntil(() -> store.table("teacher_subject_absences").size() == 1);
        JSONObject absence = store.table("teacher_subject_absences").get(0);
        assertEquals("1", absence.getString("employee_id"));
        assertEquals(MONDAY, absence.getString("date"));
        assertEquals("1", absence.getString("timetable_id"));
        // The button's text changes to the absent label once the write is done.
        waitUntil(() -> take.getString(R.string.absent).equals(
                ((TextView) periods.getChildAt(0).findViewById(R.id.status_button)).getText().toString()));

        signIn("teacher1", "teacher123");
        TeacherSubjectWiseAttendanceView view = Robolectric.buildActivity(TeacherSubjectWiseAttendanceView.class,
                new Intent(context(), TeacherSubjectWiseAttendanceView.class).putExtra("timestamp", MONDAY)
                        .putExtra("module", "attendance_student")).setup().get();
        RecyclerView mine = view.findViewById(R.id.recyclerview);
        waitUntil(() -> mine.getChildCount() == 2);
        View first = mine.getChildAt(0);
        assertEquals(view.getString(R.string.absent), ((TextView) first.findViewById(R.id.status)).getText().toString());
        assertEquals("Meeting", ((TextView) first.findViewById(R.id.reason)).getText().toString());
        // Leave type 1, chosen above, is shown as "Casual leave"; the second period keeps its
        // default, present.
        assertEquals("Casual leave", ((TextView) first.findViewById(R.id.leave_type)).getText().toString());
        assertEquals(view.getString(R.string.present),
                ((TextView) mine.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void retryAfterANetworkErrorListsTheDaysPeriods() throws Exception {
        signIn("teacher1", "teacher123");
        JSONObject teacher = store.find("users", "username", "teacher1");
        String key = teacher.getString("auth_key");
        // Changing the stored key before the screen is built makes its first load fail, which
        // brings up the retry view.
        teacher.put("auth_key", "expired");
        TeacherSubjectWiseAttendanceView view = Robolectric.buildActivity(TeacherSubjectWiseAttendanceView.class,
                new Intent(context(), TeacherSubjectWiseAttendanceView.class).putExtra("timestamp", MONDAY)
                        .putExtra("module", "attendance_student")).setup().get();
        waitUntil(() -> view.findViewById(R.id.retry) != null && view.findViewById(R.id.retry).isShown());
        // The key is restored before retry is pressed, so the second request succeeds and lists
        // both periods.
        teacher.put("auth_key", key);
        view.findViewById(R.id.retry).performClick();
        RecyclerView periods = view.findViewById(R.id.recyclerview);
        waitUntil(() -> periods.getChildCount() == 2);
        assertEquals(view.getString(R.string.present),
                ((TextView) periods.getChildAt(0).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void serversRefusalOfAWeekendIsShown() throws Exception {
        signIn("teacher1", "teacher123");
        TeacherSubjectWiseAttendanceView view = Robolectric.buildActivity(TeacherSubjectWiseAttendanceView.class,
                new Intent(context(), TeacherSubjectWiseAttendanceView.class).putExtra("timestamp", "2026-03-01")).setup().get();
        TextView empty = view.findViewById(R.id.emptyTextView);
        String expected = view.getString(R.string.Selected_date_is_not_a_weekday);
        // For that day the empty view shows the not-a-weekday message.
        waitUntil(() -> expected.equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
