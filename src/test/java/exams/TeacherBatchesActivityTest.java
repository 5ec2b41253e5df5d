/*
 * Drives TeacherBatchesActivity under Robolectric as a signed-in teacher and checks what it shows.
 * The first test waits for the first year's single batch and then switches the year spinner to its
 * second entry. It then checks rows in both fragments' lists, and that tapping a row's manage view
 * starts exam_group with the batch and user ids. The second test empties academic_years before
 * opening and expects the no-year message with the spinner layout hidden.
 */
package exams;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A teacher picks an academic year and sees the batches they lead and tutor, and opens a batch's exams. */
public class TeacherBatchesActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so loading has already begun
     * when the tests start waiting; signIn must therefore come first.
     */
    private TeacherBatchesActivity open() {
        return Robolectric.buildActivity(TeacherBatchesActivity.class, new Intent(context(), TeacherBatchesActivity.class)
                .putExtra("uid", "31").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE")).setup().get();
    }

    @Test
    public void teachersBatchesOfTheChosenYear() throws Exception {
        signIn("teacher1", "teacher123");
        final TeacherBatchesActivity screen = open();
        final Spinner years = screen.findViewById(R.id.academic_year_spinner);
        // The first year holds one batch in the first fragment's list, so waiting for it means the
        // years are loaded before index 1 is chosen.
        waitUntil(() -> count(list(screen, first_fragment.class, R.id.recyclerview)) == 1);
        years.setSelection(1);
        // For 2026-2027 both fragments hold two rows, and the test waits for both lists before
        // reading any row.
        waitUntil(() -> count(list(screen, first_fragment.class, R.id.recyclerview)) == 2
                && count(list(screen, second_fragment.class, R.id.recyclerview)) == 2);
        assertEquals("2026-2027", years.getSelectedItem());
        View mine = row(list(screen, first_fragment.class, R.id.recyclerview), 0);
        assertEquals("A", text(mine, R.id.name));
        assertEquals("Grade 5", text(mine, R.id.course));
        assertEquals("Tina Teacher", text(mine, R.id.classteacher));
        // Row 1 of the second fragment carries a different class teacher from the first fragment's
        // row 0.
        View tutor = row(list(screen, second_fragment.class, R.id.recyclerview), 1);
        assertEquals("B", text(tutor, R.id.name));
        assertEquals("Ian Teacher", text(tutor, R.id.classteacher));

        // The manage view of row 0 starts exam_group, passing batch_id 1 and the uid 31 that open
        // put in the intent.
        mine.findViewById(R.id.manage).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(exam_group.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("batch_id"));
        assertEquals("31", next.getStringExtra("uid"));
    }

    @Test
    public void noAcademicYearIsTold() throws Exception {
        signIn("teacher1", "teacher123");
        // The table is cleared before open, so the very first load already finds no academic year.
        store.table("academic_years").clear();
        final TeacherBatchesActivity screen = open();
        // The message view is looked up until it exists because it only appears after the empty
        // load.
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals(screen.getString(R.string.no_academic_year_found),
                ((TextView) screen.findViewById(R.id.no_date_textview)).getText().toString());
        // With no year to pick, the whole spinner layout is GONE rather than showing an empty
        // spinner.
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_layout).getVisibility());
    }
}
