/*
 * Follows the exam-group screen from two entry points: a teacher opening a batch directly, and a
 * parent who first picks one of the child's batches in StudentBatch. Each row's published flag
 * sets its status text and, for a parent, whether the view-result button shows. The ids each tap
 * puts on the next intent are checked so the following screen gets the group and student it needs.
 */
package exams;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The exam groups of a batch, for a teacher, and for a parent coming in through the child's batches. */
public class ExamGroupTest extends AppTest {

    @Test
    public void teacherSeesTheBatchsExamGroups() throws Exception {
        signIn("teacher1", "teacher123");
        exam_group screen = Robolectric.buildActivity(exam_group.class, new Intent(context(), exam_group.class)
                .putExtra("uid", "31").putExtra("batch_id", "1")).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);
        // The course name sits in the screen's header, outside the list, so it is read from the
        // decor view.
        assertEquals("Grade 5", text(screen.getWindow().getDecorView(), R.id.course));
        View term1 = row(list, 0);
        assertEquals("Term 1", text(term1, R.id.name));
        assertEquals("Marks and Grades", text(term1, R.id.exam_type));
        // Term 1 has its result published and the second group does not; each status text comes
        // from the matching string resource.
        assertEquals(screen.getString(R.string.exam_result_published), text(term1, R.id.is_result_published));
        assertEquals(screen.getString(R.string.exam_result_not_published), text(row(list, 1), R.id.is_result_published));

        term1.findViewById(R.id.manage).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(exam_subject.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("exam_group_id"));
    }

    @Test
    public void parentOpensTheChildsBatchThenItsPublishedResult() throws Exception {
        signIn("parent1", "parent123");
        // The parent comes in with the child's student_id, and the intent also names the exam
        // module.
        StudentBatch batches = Robolectric.buildActivity(StudentBatch.class, new Intent(context(), StudentBatch.class)
                .putExtra("Intent", "Intent").putExtra("uid", "11").putExtra("student_id", "1").putExtra("module", "exam_module"))
                .setup().get();
        final RecyclerView rows = batches.findViewById(R.id.recyclerview);
        waitUntil(() -> count(rows) == 2);
        // Row 1 is the batch still in progress; its skills button stays hidden here.
        View current = row(rows, 1);
        assertEquals("2026-2027", text(current, R.id.acedamic_year));
        assertEquals("In progress", text(current, R.id.status));
        assertEquals(View.GONE, current.findViewById(R.id.view_skills).getVisibility());
        current.findViewById(R.id.manage).performClick();
        Intent next = shadowOf(batches).getNextStartedActivity();
        assertEquals(exam_group.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("student_id"));

        // The intent StudentBatch started is reused, so exam_group gets the student_id the parent
        // path added.
        exam_group screen = Robolectric.buildActivity(exam_group.class, next).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);
        // Only the published group, row 0, offers view_result, and tapping it starts
        // StudentExamScore with both the group id and the student id.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.view_result).getVisibility());
        View term1 = row(list, 0);
        assertEquals(View.VISIBLE, term1.findViewById(R.id.view_result).getVisibility());
        term1.findViewById(R.id.view_result).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentExamScore.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("exam_group_id"));
        assertEquals("1", next.getStringExtra("student_id"));
    }
}
