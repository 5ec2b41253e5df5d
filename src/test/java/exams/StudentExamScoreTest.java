/*
 * Checks what a student sees for an exam group: the teacher posts a score through the server, then
 * the student's score screen lists each subject with mark, grade, status and remark. An
 * unpublished group shows the no-data message instead.
 */
package exams;

import static menu_items.Rows.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A student sees the scores of an exam group, with the marks the teacher entered. */
public class StudentExamScoreTest extends AppTest {

    /**
     * Builds the score screen for student 2, as user uid 22 in batch 1, for the given exam group.
     */
    private StudentExamScore open(String group) {
        // as exam_group_adapter starts it for a student who came in through StudentBatch
        return Robolectric.buildActivity(StudentExamScore.class, new Intent(context(), StudentExamScore.class)
                .putExtra("uid", "22").putExtra("batch_id", "1").putExtra("student_id", "2").putExtra("exam_group_id", group))
                .setup().get();
    }

    @Test
    public void studentSeesTheMarksTheTeacherEntered() throws Exception {
        // The teacher's sign-in response carries the auth_key the raw add_exam_score post needs;
        // the plus in the remark is the form encoding of a space.
        String key = signIn("teacher1", "teacher123").getJSONObject("user").getString("auth_key");
        post("tag=add_exam_score&auth_key=" + key + "&uid=31&exam_id=2&student_id=2&marks=64&remarks=Well+done");
        signIn("student2", "student123");
        StudentExamScore screen = open("1");
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Group 1 has two subjects: English, row 1, shows what was posted, and Mathematics, row 0,
        // has no remark and shows the no_remarks text.
        waitUntil(() -> count(list) == 2);
        assertEquals("Term 1", text(screen.getWindow().getDecorView(), R.id.examination));
        View english = row(list, 1);
        assertEquals("English", text(english, R.id.subject));
        assertEquals("64", text(english, R.id.mark));
        assertEquals("B", text(english, R.id.grade));
        assertEquals("Pass", text(english, R.id.status));
        assertEquals("Well done", text(english, R.id.remark));
        assertEquals(screen.getString(R.string.no_remarks), text(row(list, 0), R.id.remark));
    }

    @Test
    public void unpublishedGroupShowsNoScores() throws Exception {
        signIn("student2", "student123");
        final StudentExamScore screen = open("2");
        // The no-data view may not exist until the response has been handled, so the wait looks it
        // up by id before its text is read.
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals(screen.getString(R.string.no_data_description),
                ((TextView) screen.findViewById(R.id.no_date_textview)).getText().toString());
    }
}
