/*
 * Opens course_student as a signed-in student with uid 21 and id "1" and waits for two history
 * rows. It then checks the header (name, course with batch, admission number) and each row's year
 * and status. The earlier year should read passed, and the current year in progress with its
 * semester section visible.
 */
package menu_items;

import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A student's course and batch history. */
public class CourseStudentTest extends AppTest {


    @Test
    public void studentSeesCourseHistory() throws Exception {
        signIn("student1", "student123");
        course_student screen = Robolectric.buildActivity(course_student.class, new Intent(context(), course_student.class)
                .putExtra("uid", "21").putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE").putExtra("id", "1")).setup().get();
        final ListView list = screen.findViewById(R.id.listview);
        // History loads asynchronously, so the test waits for both rows before reading any of
        // them.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View root = screen.getWindow().getDecorView();
        assertEquals("Sara Student", text(root, R.id.name));
        assertEquals("Grade 5 | A", text(root, R.id.course_batch));
        // The label is the admission_no string resource joined to the number by " : ".
        assertEquals(screen.getString(R.string.admission_no) + " : A001", text(root, R.id.admissionno));
        View past = row(list, 0);
        assertEquals("2025-2026", text(past, R.id.acedamic_year));
        assertEquals(screen.getString(R.string.passed), text(past, R.id.status));
        View now = row(list, 1);
        assertEquals("2026-2027", text(now, R.id.acedamic_year));
        assertEquals(screen.getString(R.string.in_progress), text(now, R.id.status));
        assertEquals(View.VISIBLE, now.findViewById(R.id.semester_layout).getVisibility());
    }
}
