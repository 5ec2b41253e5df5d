/*
 * Opens a student's exam overview and checks it agrees with the stored marks: a pie chart with
 * slices for passed, failed and pending exams, and three pager pages listing them. slices reads
 * the chart's data, and selecting a slice moves the pager to its list. The second test reaches the
 * same screen from the student's batch menu after changing one mark.
 */
package exams;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A student's passed, failed and pending exams, as a pie chart and three lists, from the marks entered. */
public class ExamStudentTest extends AppTest {

    /**
     * Reads the chart's private mData field through reflection; returns null until data has been
     * set, otherwise the y values of the single data set, one entry per slice in the order passed,
     * failed, pending.
     */
    private static List<Entry> slices(PieChart chart) throws Exception {
        Field data = PieChart.class.getDeclaredField("mData");
        data.setAccessible(true);
        return data.get(chart) == null ? null : ((PieData) data.get(chart)).getDataSet().getYVals();
    }

    @Test
    public void chartAndListsOfPassedFailedAndPending() throws Exception {
        signIn("student1", "student123");
        final exam_student screen = Robolectric.buildActivity(exam_student.class,
                new Intent(context(), exam_student.class).putExtra("uid", "21")).setup().get();
        final PieChart chart = screen.findViewById(R.id.chart);
        // Chart data and the passed and failed lists arrive separately, so the wait covers all
        // three before any assertion.
        waitUntil(() -> slices(chart) != null && count(list(screen, fragment_passed.class, 0)) == 1
                && count(list(screen, fragment_fail.class, 0)) == 1);
        // Student uid 21 has one exam of each kind, so every slice has the value 1.
        assertEquals(1f, slices(chart).get(0).getVal(), 0f);
        assertEquals(1f, slices(chart).get(1).getVal(), 0f);
        assertEquals(1f, slices(chart).get(2).getVal(), 0f);

        android.view.View passed = row(list(screen, fragment_passed.class, 0), 0);
        assertEquals("Mathematics", text(passed, R.id.subject_name));
        assertEquals("Term 1", text(passed, R.id.exam_title));
        // The mark label and the value are split by a newline, and the average label and its value
        // by two spaces.
        assertEquals(screen.getString(R.string.mark) + "\n82", text(passed, R.id.mark));
        assertEquals(screen.getString(R.string.averge) + "  85", text(passed, R.id.avg_mark));
        assertEquals("English", text(row(list(screen, fragment_fail.class, 0), 0), R.id.subject_name));

        // a tap on the "pending" slice opens the pending list
        screen.onValueSelected(slices(chart).get(2), 0, null);
        ViewPager pager = screen.findViewById(R.id.pager);
        waitUntil(() -> count(list(screen, fragment_pending.class, 0)) == 1);
        // Selecting slice 2 moves the pager to page 2, the pending list, whose one row reads Term
        // 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Term 2", text(row(list(screen, fragment_pending.class, 0), 0), R.id.subject_name));
    }

    @Test
    public void studentOpensItFromHerBatchesAndAnEmptyFailedListSaysSo() throws Exception {
        signIn("student1", "student123");
        // With this change the slices become 2, 0 and 1.
        store.find("exam_scores", "id", "2").put("marks", "45"); // her English mark is now a pass
        StudentBatch batches = Robolectric.buildActivity(StudentBatch.class, new Intent(context(), StudentBatch.class)
                .putExtra("uid", "21").putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE")).setup().get();
        final Menu menu = ((Toolbar) batches.findViewById(R.id.toolbar)).getMenu();
        // The test waits until the results item exists in the toolbar menu before invoking it
        // through performIdentifierAction.
        waitUntil(() -> menu.findItem(R.id.exam_results) != null);
        assertEquals(batches.getString(R.string.exam_result), menu.findItem(R.id.exam_results).getTitle().toString());
        menu.performIdentifierAction(R.id.exam_results, 0);
        Intent next = shadowOf(batches).getNextStartedActivity();
        assertEquals(exam_student.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("uid"));

        final exam_student screen = Robolectric.buildActivity(exam_student.class, next).setup().get();
        final PieChart chart = screen.findViewById(R.id.chart);
        waitUntil(() -> slices(chart) != null && count(list(screen, fragment_fail.class, 0)) == 1);
        assertEquals(2f, slices(chart).get(0).getVal(), 0f);
        assertEquals(0f, slices(chart).get(1).getVal(), 0f);
        assertEquals(1f, slices(chart).get(2).getVal(), 0f);
        assertEquals(2, count(list(screen, fragment_passed.class, 0)));
        assertEquals("English", text(row(list(screen, fragment_passed.class, 0), 1), R.id.subject_name));
        // With no failed exams the failed list still holds one row, a placeholder reading No
        // exams, which is why the wait above expects a count of 1.
        assertEquals("No exams", text(row(list(screen, fragment_fail.class, 0), 0), R.id.subject_name));
    }
}
