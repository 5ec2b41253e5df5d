/*
 * Covers entering one student's mark for one exam: openEnglishMarks walks from a group's subject
 * list to the mark screen for English, and tomsEnglish reads back what the store saved. The tests
 * save a mark through the form and check the row shown, the validation errors that block a save,
 * and the server's error message.
 */
package exams;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A group's scheduled subjects; a teacher enters a student's mark, refused when empty or above the maximum. */
public class ExamMarksTest extends AppTest {

    /**
     * Signs in as teacher1, opens group 1 of batch 1, checks the English row's limits and taps
     * manage; the returned screen has already loaded its two students, so callers can pick one at
     * once.
     */
    private ExamScore openEnglishMarks() throws Exception {
        signIn("teacher1", "teacher123");
        exam_subject subjects = Robolectric.buildActivity(exam_subject.class, new Intent(context(), exam_subject.class)
                .putExtra("uid", "31").putExtra("batch_id", "1").putExtra("exam_group_id", "1")).setup().get();
        final RecyclerView list = subjects.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);
        View english = row(list, 1);
        assertEquals("English", text(english, R.id.name));
        assertEquals("100", text(english, R.id.max_mark));
        assertEquals("40", text(english, R.id.min_mark));
        english.findViewById(R.id.manage).performClick();
        Intent next = shadowOf(subjects).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("exam_id"));
        final ExamScore screen = Robolectric.buildActivity(ExamScore.class, next).setup().get();
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.student_spinner)).getCount() == 2);
        return screen;
    }

    /**
     * Scans the exam 2 scores for student 2's row and returns it, or null when that student has no
     * score for the exam.
     */
    private JSONObject tomsEnglish() {
        for (JSONObject row : store.where("exam_scores", "exam_id", "2")) {
            if (row.optString("student_id").equals("2")) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void teacherEntersAMark() throws Exception {
        final ExamScore screen = openEnglishMarks();
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Before saving, the second student's row hides its mark layout because no mark exists
        // yet.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.mark_layout).getVisibility());
        ((Spinner) screen.findViewById(R.id.student_spinner)).setSelection(1);
        ((EditText) screen.findViewById(R.id.mark_input)).setText("64");
        ((EditText) screen.findViewById(R.id.remark_input)).setText("Well done");
        // The second student in the spinner, index 1, gets 64 out of a maximum of 100; the list
        // then shows it with grade B, and the store keeps it as the string "64" with its remark.
        screen.findViewById(R.id.save_button).performClick();
        waitUntil(() -> screen.getString(R.string.mark_saved).equals(ShadowToast.getTextOfLatestToast()) && count(list) == 2
                && row(list, 1).findViewById(R.id.mark_layout).getVisibility() == View.VISIBLE);
        assertEquals("64", text(row(list, 1), R.id.mark));
        assertEquals("B", text(row(list, 1), R.id.grade));
        assertEquals("64", tomsEnglish().getString("marks"));
        assertEquals("Well done", tomsEnglish().getString("remarks"));
    }

    @Test
    public void emptyOrTooHighMarkIsRefused() throws Exception {
        ExamScore screen = openEnglishMarks();
        EditText mark = screen.findViewById(R.id.mark_input);
        screen.findViewById(R.id.save_button).performClick();
        // With the field empty the first click sets the blank error; the second, with 101 against
        // the maximum of 100, sets the above-maximum error formatted with that maximum.
        assertEquals(screen.getString(R.string.mark_cannot_be_blank), mark.getError().toString());
        mark.setText("101");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.mark_above_maximum, "100"), mark.getError().toString());
        // Neither refused click reaches the server: no toast appears and exam_scores keeps its
        // three rows.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, store.table("exam_scores").size());
    }

    @Test
    public void serverErrorIsShown() throws Exception {
        ExamScore screen = openEnglishMarks();
        // Deleting English's schedule after the screen has opened makes the save fail on the
        // server, and the server's message is shown as a toast.
        store.delete("exam_schedules", "id", "2");
        ((EditText) screen.findViewById(R.id.mark_input)).setText("50");
        screen.findViewById(R.id.save_button).performClick();
        waitUntil(() -> "Exam not found".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save leaves no score for student 2 in exam 2.
        assertNull(tomsEnglish());
    }
}
