/*
 * Opens the achievements screen as a signed-in student with uid 21 in the intent. student1 has one
 * achievement, whose Certificate link opens a generated text certificate for that award, matched
 * line by line. student2 has none and sees the no-data message.
 */
package menu_items;

import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Achievements of a student, and the certificate. */
public class AchievementsTest extends AppTest {

    /**
     * Every test opens with uid 21 and the student module flag; only the signed-in user changes.
     */
    private achevements open() {
        return Robolectric.buildActivity(achevements.class, new Intent(context(), achevements.class)
                .putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE").putExtra("uid", "21")).setup().get();
    }

    @Test
    public void studentSeesOwnAchievements() throws Exception {
        signIn("student1", "student123");
        achevements screen = open();
        final ListView list = screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Science fair winner", text(row, R.id.title));
        // The download view's label is Certificate.
        assertEquals("Certificate", text(row, R.id.download));
        row.findViewById(R.id.download).performClick();
        // The certificate text is built from the award and the student's name under the path
        // achievements/1/Certificate.txt. viewed reads it through the started intent, and it must
        // match exactly, down to the blank line and trailing newline.
        assertEquals("Certificate\n\nAwarded to: Sara Student\nFor: Science fair winner\n"
                + "Description: First prize at the school science fair\nDate: 2026-02-14\n",
                viewed(shadowOf(screen).getNextStartedActivity(), "achievements/1/Certificate.txt"));
    }

    @Test
    public void studentWithoutAchievementsIsTold() throws Exception {
        signIn("student2", "student123");
        final achevements screen = open();
        // The no-data view is looked up until it exists because it appears after the empty load.
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals(screen.getString(R.string.no_data_description),
                text(screen.getWindow().getDecorView(), R.id.no_date_textview));
    }
}
