/*
 * Exercises mailbox_2, compose and inbox_intent together. A teacher sends a mail that is stored
 * addressed to the student's uid, and the subject clears. The student's inbox shows it first,
 * filters it by query text, and opens it into inbox_intent. Reply opens compose prefilled with the
 * sender and subject, and the answer goes back to the teacher's uid in the same conversation. An
 * empty subject and an unknown address are each refused, leaving the two seeded mails.
 */
package mailbox;

import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.compose;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utilites.inbox_intent;

/** The mailbox: list, search, read, compose and reply. */
public class MailboxTest extends AppTest {

    /**
     * Returns once the inbox list has at least one row view.
     */
    private mailbox_2 open() throws Exception {
        Intent intent = new Intent(context(), mailbox_2.class).putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        final mailbox_2 screen = Robolectric.buildActivity(mailbox_2.class, intent).setup().get();
        waitUntil(() -> list(screen).getChildCount() > 0);
        return screen;
    }

    private static RecyclerView list(mailbox_2 screen) {
        return screen.findViewById(R.id.inboxlist);
    }

    /**
     * A null to or subject leaves that field as it is, so a reply keeps its prefilled recipient
     * and subject.
     */
    private void fill(compose form, String to, String subject, String message) {
        if (to != null) {
            ((EditText) form.findViewById(R.id.to)).setText(to);
        }
        if (subject != null) {
            ((EditText) form.findViewById(R.id.subject)).setText(subject);
        }
        ((EditText) form.findViewById(R.id.compose)).setText(message);
        form.findViewById(R.id.send_button).performClick();
    }

    /**
     * The fab starts compose, which is built from that intent.
     */
    private compose composeFrom(mailbox_2 screen) {
        screen.findViewById(R.id.fab_compose).performClick();
        return Robolectric.buildActivity(compose.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sendReadAndReply() throws Exception {
        signIn("teacher1", "teacher123");
        final compose form = composeFrom(open());
        fill(form, "student1@school.test", "Trip form", "Please bring the signed form.");
        waitUntil(() -> form.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The sent mail is index 2 after the two seeded mails. Its to_uid 21 is resolved from the
        // address typed in.
        JSONObject sent = store.table("mails").get(2);
        assertEquals("21", sent.getString("to_uid"));
        // After a successful send the form's subject field is cleared.
        assertEquals("", ((EditText) form.findViewById(R.id.subject)).getText().toString());

        signIn("student1", "student123");
        final mailbox_2 inbox = open();
        // student1 sees two mails, with the new Trip form mail in row 0 above the older one.
        waitUntil(() -> list(inbox).getChildCount() == 2);
        View first = list(inbox).getChildAt(0);
        assertEquals("Trip form", text(first, R.id.name));
        assertEquals("Tina Teacher", text(first, R.id.senderemail));

        // The listener is called directly. homework matches one of the two mails, a query matching
        // nothing shows no_resultTextView, and an empty query brings back both.
        inbox.onQueryTextChange("homework");
        assertEquals(1, list(inbox).getAdapter().getItemCount());
        inbox.onQueryTextChange("nothing like this");
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_resultTextView).getVisibility());
        inbox.onQueryTextChange("");
        assertEquals(2, list(inbox).getAdapter().getItemCount());

        first.performClick();
        inbox_intent mail = Robolectric.buildActivity(inbox_intent.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        assertEquals("Please bring the signed form.", text(mail.getWindow().getDecorView(), R.id.content));
        // The replay menu item starts compose with to and subject taken from the opened mail.
        shadowOf(mail).clickMenuItem(R.id.replay);
        final compose reply = Robolectric.buildActivity(compose.class, shadowOf(mail).getNextStartedActivity()).setup().get();
        assertEquals("teacher1@school.test", ((EditText) reply.findViewById(R.id.to)).getText().toString());
        assertEquals("Trip form", ((EditText) reply.findViewById(R.id.subject)).getText().toString());
        fill(reply, null, null, "Signed and packed.");
        // The reply is the fourth mail, index 3. It goes to the teacher's uid 31 and reuses the
        // first mail's conversation_id.
        waitUntil(() -> store.table("mails").size() == 4);
        JSONObject answer = store.table("mails").get(3);
        assertEquals("31", answer.getString("to_uid"));
        assertEquals(sent.getString("conversation_id"), answer.getString("conversation_id"));
    }

    @Test
    public void emptySubjectIsRefused() throws Exception {
        signIn("teacher1", "teacher123");
        compose form = composeFrom(open());
        fill(form, "student1@school.test", "", "No subject");
        // An empty subject is refused on the spot with the check_inputs toast and no wait, and no
        // mail is stored.
        assertEquals(form.getString(R.string.check_inputs), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.table("mails").size());
    }

    @Test
    public void unknownRecipientShowsTheServersError() throws Exception {
        signIn("teacher1", "teacher123");
        compose form = composeFrom(open());
        fill(form, "nobody@school.test", "Hello", "Anyone?");
        // The server's own message for the unknown address is shown as the toast, and no mail is
        // stored.
        waitUntil(() -> "No user has the address nobody@school.test".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, store.table("mails").size());
    }
}
