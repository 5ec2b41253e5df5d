/*
 * Drives the CBSE exam screens with Robolectric against the seeded server, one user flow per test.
 * Each test signs in as a seeded role, builds a screen from an intent, waits for its list to fill,
 * clicks a row's button and checks which activity was started with which extras. The captured
 * intent then builds the next screen, so each screen gets exactly what the previous one sent. The
 * three helpers carry this chain: open builds the screen, loaded waits for its rows, and started
 * checks and returns the intent for the next step.
 */
package cbse_2017;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import exams.StudentBatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** CBSE exam groups of a batch, a group's schedule, a subject's scores, result cards and the results list. */
public class ExaminationsTest extends AppTest {

    /**
     * setup() takes the activity through its lifecycle up to visible, so the returned screen is
     * laid out and can be queried at once.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for exactly rows rows, not at least that many, so a list that never reaches the count
     * or grows past it makes waitUntil time out.
     */
    private RecyclerView loaded(final Activity screen, final int rows) throws Exception {
        waitUntil(() -> count((RecyclerView) screen.findViewById(R.id.recyclerview)) == rows);
        return screen.findViewById(R.id.recyclerview);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call consumes one started
     * activity; a second call for the same click gets null and fails on getComponent.
     */
    private Intent started(Activity screen, Class<?> next) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Teacher uid 31 on batch 4: two exam groups, and the first leads through its results button
     * to the schedule tagged RESULTS_CLICK. From there the first subject leads to the score sheet,
     * whose single student has written mark 68, total 86, grade A2 and the passed status.
     */
    @Test
    public void teacherGoesFromGroupsToScheduleToScores() throws Exception {
        signIn("teacher1", "teacher123");
        Examinations groups = open(Examinations.class, new Intent(context(), Examinations.class)
                .putExtra("uid", "31").putExtra("batch_id", "4"));
        RecyclerView list = loaded(groups, 2);
        // Only row 0's results button is used; row 1 keeps its button hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.results_button).getVisibility());
        View halfYearly = row(list, 0);
        assertEquals("Half Yearly", text(halfYearly, R.id.exam));
        halfYearly.findViewById(R.id.results_button).performClick();
        Intent next = started(groups, ScheduleActivity.class);
        assertEquals("RESULTS_CLICK", next.getStringExtra("INTENT"));

        // Built from the captured intent, so the schedule sees the groups screen's extras
        // unchanged.
        ScheduleActivity schedule = open(ScheduleActivity.class, next);
        list = loaded(schedule, 2);
        View maths = row(list, 0);
        assertEquals("Mathematics", text(maths, R.id.subject));
        assertEquals("33", text(maths, R.id.min_mark));
        maths.findViewById(R.id.view_score_button).performClick();
        next = started(schedule, CBSEExamScore.class);

        CBSEExamScore scores = open(CBSEExamScore.class, next);
        list = loaded(scores, 1);
        View sara = row(list, 0);
        assertEquals("Sara Student", text(sara, R.id.student_name));
        assertEquals("68", text(sara, R.id.written_exam));
        assertEquals("86", text(sara, R.id.total2));
        assertEquals("A2", text(sara, R.id.grade2));
        assertEquals(scores.getString(R.string.passed), text(sara, R.id.status));
    }

    /**
     * Student uid 21, opened with the student module extra: the first of two batch rows leads to
     * the result card for student id 1.
     */
    @Test
    public void studentOpensTheResultCardAndItsReport() throws Exception {
        signIn("student1", "student123");
        StudentBatch batches = open(StudentBatch.class, new Intent(context(), StudentBatch.class)
                .putExtra("uid", "21").putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE"));
        View cbse = row(loaded(batches, 2), 0);
        assertEquals("2025-2026", text(cbse, R.id.acedamic_year));
        cbse.findViewById(R.id.view_results).performClick();
        Intent next = started(batches, ExamResultsActivity.class);
        assertEquals("1", next.getStringExtra("student_id"));

        ExamResultsActivity card = open(ExamResultsActivity.class, next);
        RecyclerView list = loaded(card, 2);
        // Read from the whole window because the admission number sits outside the list rows.
        assertEquals("A001", text(card.getWindow().getDecorView(), R.id.admission_no));
        View halfYearly = row(list, 0);
        assertEquals("Half Yearly", text(halfYearly, R.id.exam_name));
        // Subjects are laid out as children of parent_layout, and index 1 is expected to be
        // English.
        View english = ((LinearLayout) halfYearly.findViewById(R.id.parent_layout)).getChildAt(1);
        assertEquals("English", text(english, R.id.subject));
        assertEquals("28 (E)", text(english, R.id.score));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.generate_pdf).getVisibility());
        halfYearly.findViewById(R.id.generate_pdf).performClick();
        // The report button starts a view intent; viewed checks that it points at
        // reports/1/1/report-card.txt on the test server and returns the file's text.
        String report = viewed(shadowOf(card).getNextStartedActivity(), "reports/1/1/report-card.txt");
        // The report is the assertion message, so a failed check prints the whole text.
        assertTrue(report, report.contains("Examination: Half Yearly\n"));
        // The parts add up: 6 + 3 + 4 + 15 = 28, the same total that shows as 28 (E) on the card,
        // with a Fail status.
        assertTrue(report, report.contains("English: periodic test 6, notebook 3, subject enrichment 4, written exam 15, total 28 (E), Fail\n"));
    }

    /**
     * The results list shows the batch's one student in a plain text1 row, and tapping the row
     * opens the result card with student_id 1.
     */
    @Test
    public void teacherOpensAStudentFromTheResultsList() throws Exception {
        signIn("teacher1", "teacher123");
        StudentsListResults students = open(StudentsListResults.class, new Intent(context(), StudentsListResults.class)
                .putExtra("uid", "31").putExtra("batch_id", "4"));
        View sara = row(loaded(students, 1), 0);
        assertEquals("Sara Student", ((TextView) sara.findViewById(android.R.id.text1)).getText().toString());
        sara.performClick();
        assertEquals("1", started(students, ExamResultsActivity.class).getStringExtra("student_id"));
    }

    /**
     * Admin uid 41 sees the second group's schedule button labelled view. Clicking it opens a
     * dialog instead of starting an activity, and the dialog shows is_final as yes and
     * result_published as no.
     */
    @Test
    public void adminSeesAGroupsDetails() throws Exception {
        signIn("admin1", "admin123");
        Examinations groups = open(Examinations.class, new Intent(context(), Examinations.class)
                .putExtra("uid", "41").putExtra("batch_id", "4"));
        View annual = row(loaded(groups, 2), 1);
        assertEquals(groups.getString(R.string.view), text(annual, R.id.schedule_button));
        annual.findViewById(R.id.schedule_button).performClick();
        // getLatestDialog returns the dialog shown last, so nothing else may open between the
        // click and this line.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Annual", ((TextView) details.findViewById(R.id.exam_group)).getText().toString());
        assertEquals(groups.getString(R.string.yes), ((TextView) details.findViewById(R.id.is_final)).getText().toString());
        assertEquals(groups.getString(R.string.no), ((TextView) details.findViewById(R.id.result_published)).getText().toString());
    }

    /**
     * Batch 1 has no CBSE groups and so no rows to count; the wait is on the no-data view turning
     * up instead.
     */
    @Test
    public void batchWithoutCbseExamsIsTold() throws Exception {
        signIn("teacher1", "teacher123");
        final Examinations groups = open(Examinations.class, new Intent(context(), Examinations.class)
                .putExtra("uid", "31").putExtra("batch_id", "1"));
        waitUntil(() -> groups.findViewById(R.id.no_date_textview) != null);
        assertEquals(groups.getString(R.string.no_data_description),
                ((TextView) groups.findViewById(R.id.no_date_textview)).getText().toString());
    }
}
