/*
 * Checks course_select, the admin's picker of academic year, course and batch. Each time, the test
 * builds the screen with the extras a module card would pass, chooses spinner positions, taps a
 * card and reads the intent that is started. choose keeps that intent in the started field, so
 * each group of assertions reads the result of the latest call. The "intent" extra decides the
 * destination, and for exams the batch's exam type decides it. The spinners depend on one another,
 * so frames() runs after each selection to let the next spinner reload before it is set.
 */
package menu_items;

import static menu_items.Rows.frames;
import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import cbse_2017.Examinations;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.SubjectWiseAttendance;

import custom_timetable.timetable_custom;

import exams.exam_group;

import org.junit.Test;
import org.robolectric.Robolectric;

import utilites.attendance_take;

/** The admin picks a year, a course and a batch, and opens what the module card asked for. */
public class CourseSelectTest extends AppTest {
    /**
     * The intent that the latest choose call saw started; each call overwrites it.
     */
    private Intent started;

    /** Opens course_select as the admin's module card does, picks year, course and batch, and taps the card. */
    private course_select choose(Intent extras, int year, int course, int batch, int card) throws Exception {
        course_select screen = Robolectric.buildActivity(course_select.class,
                extras.setClass(context(), course_select.class)).setup().get();
        Spinner years = screen.findViewById(R.id.acedamic_year);
        // Two academic years must be loaded before a year can be chosen; frames() returns true, so
        // it can advance the looper inside the condition.
        waitUntil(() -> frames() && years.getCount() == 2);
        // The false argument turns off the animation; the selection callback still runs once
        // frames() lets the looper advance.
        years.setSelection(year, false);
        frames();
        ((Spinner) screen.findViewById(R.id.course)).setSelection(course, false);
        frames();
        ((Spinner) screen.findViewById(R.id.batch)).setSelection(batch, false);
        frames();
        screen.findViewById(card).performClick();
        // The assignment inside the condition stores the started intent in the field as soon as
        // one appears.
        waitUntil(() -> (started = shadowOf(screen).getNextStartedActivity()) != null);
        return screen;
    }

    @Test
    public void adminOpensABatchsTimetableAttendanceExamsAndStudents() throws Exception {
        signIn("admin1", "admin123");
        choose(new Intent().putExtra("intent", "timetable"), 1, 1, 0, R.id.ok_view);
        assertEquals(timetable_custom.class.getName(), started.getComponent().getClassName());
        assertEquals("list_batch", started.getStringExtra("intent"));
        // Year 1, course 1, batch 0 resolve to batch id 3 in the seeded data.
        assertEquals("3", started.getStringExtra("batch_id"));

        choose(new Intent().putExtra("intent", "attendance_admin"), 1, 0, 1, R.id.ok_view);
        assertEquals(attendance_take.class.getName(), started.getComponent().getClassName());
        assertEquals("B", started.getStringExtra("batch"));
        assertEquals("2", started.getStringExtra("batch_id"));
        // The same batch opened from the subject_wise_view card starts SubjectWiseAttendance
        // instead of attendance_take.
        choose(new Intent().putExtra("intent", "attendance_admin"), 1, 0, 1, R.id.subject_wise_view);
        assertEquals(SubjectWiseAttendance.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("batch_id"));

        // the batch's exam type picks the exam screens: batch 1 marks and grades, batch 4 CBSE
        choose(new Intent().putExtra("uid", "41").putExtra("intent", "exams"), 1, 0, 0, R.id.ok_view);
        assertEquals(exam_group.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("batch_id"));
        // Year 0 resolves to batch 4, whose exam type routes to the CBSE Examinations screen
        // instead of exam_group.
        choose(new Intent().putExtra("uid", "41").putExtra("intent", "exams"), 0, 0, 0, R.id.ok_view);
        assertEquals(Examinations.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("batch_id"));

        choose(new Intent().putExtra("intent", "student_list").putExtra("uid", "41").putExtra("userType", "4")
                .putExtra("module", "mainactivity_students"), 1, 0, 0, R.id.ok_view);
        assertEquals("list_courses", started.getStringExtra("module"));
        // student_list is built from the started intent, which carries module list_courses, and
        // should then load two students.
        student_list students = Robolectric.buildActivity(student_list.class, started).setup().get();
        ListView list = students.findViewById(R.id.listview);
        waitUntil(() -> frames() && list.getAdapter().getCount() == 2);
        assertEquals("Sara Student", text(row(list, 0), R.id.name));
    }

    @Test
    public void aYearWithoutTheCourseIsRefused() throws Exception {
        signIn("admin1", "admin123");
        // Removing every batch of academic year 1 leaves a year with no batch, so tapping OK with
        // the default selections is expected to be refused.
        store.table("batches").removeIf(batch -> "1".equals(batch.optString("academic_year_id")));
        course_select screen = Robolectric.buildActivity(course_select.class, new Intent(context(), course_select.class)
                .putExtra("intent", "timetable")).setup().get();
        Spinner years = screen.findViewById(R.id.acedamic_year);
        waitUntil(() -> frames() && years.getCount() == 2);
        screen.findViewById(R.id.ok_view).performClick();
        assertEquals(screen.getString(R.string.please_check_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A null intent shows that no screen was started after the refusal.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
