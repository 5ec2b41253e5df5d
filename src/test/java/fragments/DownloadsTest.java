/*
 * Signs in a student, opens the downloads screen and checks that the batch's single upload appears
 * with its title and uploader. Tapping its download button must open the server file whose text
 * matches the upload's Base64 file_data.
 */
package fragments;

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

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The files uploaded for a batch are among the downloads of its students, who open them from the server. */
public class DownloadsTest extends AppTest {

    /**
     * Every login here uses the password student123, and the uid extra is left empty.
     */
    private downloads open(String login) throws Exception {
        signIn(login, "student123");
        Intent intent = new Intent(context(), downloads.class).putExtra("uid", "").putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        return Robolectric.buildActivity(downloads.class, intent).setup().get();
    }

    @Test
    public void studentOfTheBatchSeesTheFile() throws Exception {
        final downloads screen = open("student1");
        final ListView list = screen.findViewById(R.id.downloadslist);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Holiday homework", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The name view prefixes the uploader's name with "- ".
        assertEquals("- Tina Teacher", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.download_button).performClick();
        // The expected text is upload 1's file_data decoded from Base64 as UTF-8. viewed gets the
        // started intent and the path uploads/1/homework.txt, and its result must equal that text.
        assertEquals(new String(Base64.getDecoder().decode(store.find("file_uploads", "id", "1").getString("file_data")), StandardCharsets.UTF_8),
                viewed(shadowOf(screen).getNextStartedActivity(), "uploads/1/homework.txt"));
    }
}
