/*
 * Opens a teacher's course screen with the teacher-profile extras and checks two lists held in
 * separate fragments: batches where the teacher is class teacher and batches the teacher tutors,
 * both following the academic year chosen in the spinner.
 */
package courses;

import static menu_items.Rows.count;
import static menu_items.Rows.frames;
import static menu_items.Rows.list;
import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A teacher's batches as class teacher and as subject tutor. */
public class CoursesActivityTest extends AppTest {


    @Test
    public void classTeacherAndTutorBatchesOfAYear() throws Exception {
        signIn("teacher1", "teacher123");
        final CoursesActivity screen = Robolectric.buildActivity(CoursesActivity.class, new Intent(context(), CoursesActivity.class)
                .putExtra("uid", "31").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE")).setup().get();
        final Spinner years = screen.findViewById(R.id.academic_year_spinner);
        // The year selected at start gives one class-teacher batch; the tutor list's size is not
        // pinned down for that year.
        waitUntil(() -> frames() && count(list(screen, CourseFirstFragment.class, R.id.recyclerview)) == 1
                && count(list(screen, CourseSecondFragment.class, R.id.recyclerview)) >= 0);
        // Selecting the second year without animation reloads both lists, which then hold two
        // batches each.
        years.setSelection(1, false);
        waitUntil(() -> frames() && count(list(screen, CourseFirstFragment.class, R.id.recyclerview)) == 2
                && count(list(screen, CourseSecondFragment.class, R.id.recyclerview)) == 2);
        // Row 1 of each list is checked in detail: batch name, class teacher and course.
        View myClass = row(list(screen, CourseFirstFragment.class, R.id.recyclerview), 1);
        assertEquals("A", text(myClass, R.id.name));
        assertEquals("Tina Teacher", text(myClass, R.id.classteacher));
        assertEquals("Grade 6", text(myClass, R.id.course));
        View tutor = row(list(screen, CourseSecondFragment.class, R.id.recyclerview), 1);
        assertEquals("B", text(tutor, R.id.name));
        assertEquals("Ian Teacher", text(tutor, R.id.classteacher));
        assertEquals("Grade 5", text(tutor, R.id.course));
    }
}
