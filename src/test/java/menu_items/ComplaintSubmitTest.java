/*
 * Drives the complaint flow through Robolectric: a signed-in student opens the complaints list,
 * taps compose, and the complaint_submit form is built from the intent that tap started. One test
 * submits a filled form, then builds the list from the form's next started intent to check that
 * the new complaint comes first. The other two check that an empty subject and a blank subject are
 * each refused and leave the complaints table at three rows. Each test calls openForm first, since
 * it signs in and waits for the three categories to load.
 */
package menu_items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jaltetor.iqss.CommentsScreenTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Raise a complaint (category, subject, text) from the complaints list. */
public class ComplaintSubmitTest extends AppTest {

    /** A student opens the complaints module card, then its compose button. */
    private complaint_submit openForm() throws Exception {
        signIn("student1", "student123");
        // The uid 21 and the INTENT_STUDENT_MODULE extra follow how the student's module card
        // opens the list; uid 21 is later asserted as the owner of the stored complaint.
        Intent list = new Intent(context(), CommentsScreen.class).putExtra("uid", "21")
                .putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        CommentsScreen screen = Robolectric.buildActivity(CommentsScreen.class, list).setup().get();
        screen.findViewById(R.id.fab_compose).performClick();
        complaint_submit form = Robolectric.buildActivity(complaint_submit.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        final Spinner category = form.findViewById(R.id.category);
        // Categories load asynchronously; selecting a position before all three exist would pick
        // nothing or the wrong entry.
        waitUntil(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
        return form;
    }

    private void type(complaint_submit form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void raisedComplaintShowsInTheList() throws Exception {
        final complaint_submit form = openForm();
        final Spinner category = form.findViewById(R.id.category);
        // Position 1 is stored as category_id "2", as asserted below.
        category.setSelection(1);
        type(form, R.id.subject_complaint, "Noisy corridor");
        type(form, R.id.complaint, "It is too loud during exams.");
        form.findViewById(R.id.submit_button).performClick();
        // The form finishes itself on success, so once isFinishing is true the toast and the
        // stored row can be checked.
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.Compliant_Submitted_Successfully), ShadowToast.getTextOfLatestToast());
        JSONObject row = store.find("complaints", "subject", "Noisy corridor");
        assertEquals("21", row.getString("uid"));
        assertEquals("2", row.getString("category_id"));
        assertEquals("It is too loud during exams.", row.getString("complaint"));

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals("submit_compliant", next.getStringExtra("module"));
        CommentsScreen list = Robolectric.buildActivity(CommentsScreen.class, next).setup().get();
        final RecyclerView rows = list.findViewById(R.id.main_recycler);
        // Two rows are expected, with the new complaint at position 0 above the seeded "Late bus";
        // waiting for a holder at position 1 makes sure both rows are laid out before text() reads
        // them.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Noisy corridor", text(rows, 0, R.id.subject));
        assertEquals("Open", text(rows, 0, R.id.status));
        assertEquals("Late bus", text(rows, 1, R.id.subject));
    }

    @Test
    public void emptySubjectIsRefused() throws Exception {
        complaint_submit form = openForm();
        type(form, R.id.complaint, "No subject given.");
        form.findViewById(R.id.submit_button).performClick();
        EditText subject = form.findViewById(R.id.subject_complaint);
        assertEquals(form.getString(R.string.enter_subject), subject.getError().toString());
        // The count stays at three, so the empty subject was stopped on the form and nothing was
        // stored.
        assertEquals(3, store.table("complaints").size());
    }

    @Test
    public void blankSubjectGetsTheServersError() throws Exception {
        complaint_submit form = openForm();
        type(form, R.id.subject_complaint, "   ");
        type(form, R.id.complaint, "Only spaces in the subject.");
        form.findViewById(R.id.submit_button).performClick();
        final EditText subject = form.findViewById(R.id.subject_complaint);
        // Spaces get past the form's own empty check; the error comes back from the server
        // asynchronously, which is why the test waits for it.
        waitUntil(() -> subject.getError() != null);
        assertEquals("Subject cannot be blank.", subject.getError().toString());
        assertTrue(!form.isFinishing());
        assertEquals(3, store.table("complaints").size());
    }
}
