/*
 * Checks the co-scholastic skill screens. openPopUp signs in a teacher and waits for the skill
 * spinner's four entries, and the two teacher tests then either pick a skill or press OK on
 * position 0. The parent test starts from StudentBatch and follows a batch row's skills button to
 * ParentSkillsActivity.
 */
package cbse_2017;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import exams.StudentBatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A teacher picks a co-scholastic skill and sees the class's grades; a parent sees the child's grades. */
public class SkillsTest extends AppTest {

    /**
     * Shared by both teacher tests; position 0 of the four entries is the one
     * noSkillPickedIsRefused leaves selected, and it counts as no choice.
     */
    private SelectSkillPopUp openPopUp() throws Exception {
        signIn("teacher1", "teacher123");
        final SelectSkillPopUp popUp = Robolectric.buildActivity(SelectSkillPopUp.class, new Intent(context(), SelectSkillPopUp.class)
                .putExtra("uid", "31").putExtra("batch_id", "4")).setup().get();
        waitUntil(() -> ((Spinner) popUp.findViewById(R.id.spinner_skill)).getCount() == 4);
        return popUp;
    }

    @Test
    public void teacherPicksASkillAndSeesTheClassGrades() throws Exception {
        SelectSkillPopUp popUp = openPopUp();
        ((Spinner) popUp.findViewById(R.id.spinner_skill)).setSelection(1);
        // Idling the main looper lets any callback queued by setSelection run before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        popUp.findViewById(R.id.ok_view).performClick();
        Intent next = shadowOf(popUp).getNextStartedActivity();
        // Position 1 is the skill with coscholastic_id 1.
        assertEquals("1", next.getStringExtra("coscholastic_id"));

        // One row for the batch's student, with admission number A001 and grade A for this skill.
        SkillsActivity grades = Robolectric.buildActivity(SkillsActivity.class, next).setup().get();
        final RecyclerView list = grades.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 1);
        View sara = row(list, 0);
        assertEquals("Sara Student", text(sara, R.id.name));
        assertEquals("A001", text(sara, R.id.admission_no));
        assertEquals("A", text(sara, R.id.score));
    }

    /**
     * With the spinner left at position 0, OK shows the please-check-input toast; assertNull holds
     * because nothing was started.
     */
    @Test
    public void noSkillPickedIsRefused() throws Exception {
        SelectSkillPopUp popUp = openPopUp();
        shadowOf(Looper.getMainLooper()).idle();
        popUp.findViewById(R.id.ok_view).performClick();
        assertEquals(popUp.getString(R.string.please_check_input), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(popUp).getNextStartedActivity());
    }

    /**
     * Parent uid 11 opens StudentBatch for student 1 with module exam_module. The first of two
     * batch rows leads to two skill grades, Work Education first and B as the second grade.
     */
    @Test
    public void parentSeesTheChildsGrades() throws Exception {
        signIn("parent1", "parent123");
        StudentBatch batches = Robolectric.buildActivity(StudentBatch.class, new Intent(context(), StudentBatch.class)
                .putExtra("Intent", "Intent").putExtra("uid", "11").putExtra("student_id", "1").putExtra("module", "exam_module"))
                .setup().get();
        final RecyclerView rows = batches.findViewById(R.id.recyclerview);
        waitUntil(() -> count(rows) == 2);
        row(rows, 0).findViewById(R.id.view_skills).performClick();
        Intent next = shadowOf(batches).getNextStartedActivity();
        assertEquals(ParentSkillsActivity.class.getName(), next.getComponent().getClassName());

        ParentSkillsActivity grades = Robolectric.buildActivity(ParentSkillsActivity.class, next).setup().get();
        final RecyclerView list = grades.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);
        assertEquals("Work Education", text(row(list, 0), R.id.name));
        assertEquals("B", text(row(list, 1), R.id.score));
    }
}
