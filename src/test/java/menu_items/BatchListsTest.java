/*
 * Covers three list screens: list_courses, teacher_list and student_list. A teacher switches the
 * year spinner to see three batches and taps one to reach its students. An admin sees three
 * teachers. A parent opens student_list once per module and taps the second child, and each module
 * must start its own screen carrying that child's id 2 under the extra that module uses. Each wait
 * pairs frames() with an adapter count before rows are read.
 */
package menu_items;

import static menu_items.Rows.frames;
import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.AttendanceChooserPopUp;
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.R;

import custom_timetable.timetable_custom;
import exams.StudentBatch;
import fee.fee_2;
import fragments.downloads;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A teacher's batches per year, a batch's students, and the teacher list; a parent's children and their modules. */
public class BatchListsTest extends AppTest {
    /**
     * This is a field because a lambda can only assign fields, not local variables; after the loop
     * it holds the last module's intent.
     */
    private Intent next;

    @Test
    public void teacherOpensTheStudentsOfABatch() throws Exception {
        signIn("teacher1", "teacher123");
        list_courses screen = Robolectric.buildActivity(list_courses.class, new Intent(context(), list_courses.class)
                .putExtra("uid", "31").putExtra("userType", "3").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE")).setup().get();
        final Spinner years = screen.findViewById(R.id.academic_year_spinner);
        final ListView batches = screen.findViewById(R.id.listview);
        // The first year, 2025-2026, shows one batch.
        waitUntil(() -> frames() && batches.getAdapter().getCount() == 1);
        assertEquals("2025-2026", years.getSelectedItem());
        // Passing false means the spinner changes without animating, and the second year lists
        // three batches.
        years.setSelection(1, false);
        waitUntil(() -> frames() && batches.getAdapter().getCount() == 3);
        assertEquals("Grade 6", text(row(batches, 2), R.id.course));
        View row = row(batches, 1);
        // On row 1 the class_teacher view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.class_teacher).getVisibility());
        // Clicking the first batch starts student_list with course_id 1.
        batches.performItemClick(row(batches, 0), 0, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("course_id"));
        student_list students = Robolectric.buildActivity(student_list.class, next).setup().get();
        final ListView list = students.findViewById(R.id.listview);
        waitUntil(() -> frames() && list.getAdapter().getCount() == 2);
        assertEquals("Sara Student", text(row(list, 0), R.id.name));
        // That batch lists two students, Sara Student first and admission number A002 second.
        assertEquals("A002", text(row(list, 1), R.id.admission_no));
    }

    @Test
    public void adminSeesTheTeacherList() throws Exception {
        signIn("admin1", "admin123");
        teacher_list screen = Robolectric.buildActivity(teacher_list.class, new Intent(context(), teacher_list.class)
                .putExtra("uid", "41").putExtra("INTENT_ADMIN_MODULE", "INTENT_ADMIN_MODULE")).setup().get();
        final ListView list = screen.findViewById(R.id.listview);
        // Three teachers are listed, with Tina Teacher first and E002 in row 1.
        waitUntil(() -> frames() && list.getAdapter().getCount() == 3);
        assertEquals("Tina Teacher", text(row(list, 0), R.id.name));
        assertEquals("E002", text(row(list, 1), R.id.teacher_no));
    }

    @Test
    public void parentOpensEachModuleForTheTappedChild() throws Exception {
        signIn("parent1", "parent123");
        // module, the extra the parent's grid adds, the screen started, the extra that names the child
        String[][] modes = {{"PARENT_LOGS", "success1", log.class.getName(), "student_id"},
                {"PARENT_COURSE", "", course_student.class.getName(), "id"},
                {"PARENT_TIMETABLE", "FLAG", timetable_custom.class.getName(), "uid"},
                {"PARENT_EXAM", "", StudentBatch.class.getName(), "student_id"},
                {"PARENT_FEE", "studentIds", fee_2.class.getName(), "studentIds"},
                {"PARENT_DOWNLOADS", "", downloads.class.getName(), "uid"},
                {"PARENT_STUDENTS", "", CommonProfileActivity.class.getName(), "id"},
                {"PARENT_ATTENDANCE", "student1", AttendanceChooserPopUp.class.getName(), "id"}};
        // Each pass builds a fresh student_list with the module name. mode[1] is used as both the
        // extra's key and its value.
        for (String[] mode : modes) {
            student_list screen = Robolectric.buildActivity(student_list.class, new Intent(context(), student_list.class)
                    .putExtra("uid", "11").putExtra("module", mode[0]).putExtra(mode[1], mode[1])).setup().get();
            final ListView list = screen.findViewById(R.id.listview);
            waitUntil(() -> frames() && list.getAdapter().getCount() == 2);
            assertEquals("Tom Student", text(row(list, 1), R.id.name));
            // Row 1 is always Tom Student, whose id 2 each started screen must receive.
            list.performItemClick(row(list, 1), 1, 0);
            // The started intent is polled until present, since some modules start their screen
            // only after the tap's work completes.
            waitUntil(() -> (next = shadowOf(screen).getNextStartedActivity()) != null);
            // The module name is the failure message, so a mismatch names the module that broke.
            assertEquals(mode[0], mode[2], next.getComponent().getClassName());
            assertEquals(mode[0], "2", next.getStringExtra(mode[3]));
        }
        // After the loop next is the PARENT_ATTENDANCE intent, which also carries the student
        // module flag.
        assertEquals("INTENT_STUDENT_MODULE", next.getStringExtra("module"));
    }
}
