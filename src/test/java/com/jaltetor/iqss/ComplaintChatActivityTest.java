/*
 * Drives a student's complaint chat through the real screens against the seeded server. openChat
 * signs in, opens CommentsScreen, clicks the first row's view button and builds
 * ComplaintChatActivity from the intent that click started. The helpers read state two ways:
 * messages() reads the on-screen bubbles and held() reads the store's complaint_chats rows for
 * complaint 1, and the tests compare the two. Every step that sends a Volley request is followed
 * by waitUntil, because answers are only delivered when the main looper is idled. Tests that
 * change store rows do so before openChat, so the screens load the altered data.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A student opens a complaint from the list and chats on it: send, edit and delete own messages. */
public class ComplaintChatActivityTest extends AppTest {

    /** The student's complaints list, then the complaint's view button, as the adapter starts the chat. */
    private ComplaintChatActivity openChat(String subject) throws Exception {
        signIn("student1", "student123");
        Intent intent = new Intent(context(), CommentsScreen.class).putExtra("uid", "21")
                .putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        CommentsScreen list = Robolectric.buildActivity(CommentsScreen.class, intent).setup().get();
        final RecyclerView rows = list.findViewById(R.id.main_recycler);
        // The list loads over the network, so row 0 has no view holder until its answer has been
        // delivered and laid out.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_button).performClick();
        // getNextStartedActivity hands back the intent the view button fired without launching it.
        // Building the chat from that intent tests the extras the adapter really passes.
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals("COMMENT_INTENT", chat.getStringExtra("INTENT"));
        final ComplaintChatActivity screen = Robolectric.buildActivity(ComplaintChatActivity.class, chat).setup().get();
        // Waiting on both the subject and at least one bubble keeps the tests from reading the
        // screen while either part is still empty.
        waitUntil(() -> subject.equals(shown(screen, R.id.subject)) && messages(screen).size() > 0);
        return screen;
    }

    private static String shown(ComplaintChatActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the chat bubbles on the screen, in order. */
    private static List<String> messages(ComplaintChatActivity screen) {
        RecyclerView list = screen.findViewById(R.id.inboxlist);
        List<String> texts = new ArrayList<>();
        // The adapter null check yields an empty list until the chat has set one up, so the wait
        // in openChat keeps polling instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A position whose row is not laid out yet adds null, which is why callers wait until
            // the list holds no null. A laid-out row carries its text in send_message, or else in
            // received_message.
            View bubble = row == null ? null : row.itemView.findViewById(R.id.send_message);
            if (row != null && bubble == null) {
                bubble = row.itemView.findViewById(R.id.received_message);
            }
            texts.add(bubble == null ? null : ((TextView) bubble).getText().toString());
        }
        return texts;
    }

    /** The comments the server holds for complaint 1, in order. */
    private List<String> held() throws Exception {
        List<String> texts = new ArrayList<>();
        // Texts come in the store's row order, filtered on complaint_id "1". The seeded data holds
        // exactly one comment there before a test sends anything, as blankMessageIsRefused checks.
        for (JSONObject chat : store.where("complaint_chats", "complaint_id", "1")) {
            texts.add(chat.getString("comment"));
        }
        return texts;
    }

    /** The message field, tapped: focused (Robolectric's activity keeps its own current focus). */
    private static EditText field(ComplaintChatActivity screen) {
        EditText field = screen.findViewById(R.id.messageEditText);
        // Both the view's focus and the shadow activity's current focus are set, so code that
        // reads getCurrentFocus finds the field.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        return field;
    }

    private void send(final ComplaintChatActivity screen, String text, final int expected) throws Exception {
        field(screen).setText(text);
        screen.findViewById(R.id.send_button).performClick();
        // A wait on the count alone could pass while the new row is still unbound. The null check
        // makes sure every text is readable before the caller compares it.
        waitUntil(() -> messages(screen).size() == expected && !messages(screen).contains(null));
    }

    private RecyclerView.ViewHolder row(ComplaintChatActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.inboxlist)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void sendEditAndDeleteMessages() throws Exception {
        final ComplaintChatActivity screen = openChat("Late bus");
        assertEquals("Open", shown(screen, R.id.status));
        send(screen, "Still late today.", 2);
        send(screen, "And yesterday.", 3);

        // Row 1 is the student's first own message. Its update button loads that text back into
        // the field, and the next send edits the message in place, so the list stays at three rows
        // until "Please check." makes four.
        row(screen, 1).itemView.findViewById(R.id.update).performClick();
        final EditText field = field(screen);
        waitUntil(() -> "Still late today.".equals(field.getText().toString()));
        field.setText("Still late today, by 20 minutes.");
        screen.findViewById(R.id.send_button).performClick();
        waitUntil(() -> "Still late today, by 20 minutes.".equals(messages(screen).get(1)));
        send(screen, "Please check.", 4);

        // Position 2 holds "And yesterday.". Confirming the dialog's positive button deletes it
        // and leaves three rows, which must then match the store exactly.
        row(screen, 2).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> messages(screen).size() == 3);
        assertEquals(screen.getString(R.string.comment_deleted_successfully), ShadowToast.getTextOfLatestToast());
        List<String> expected = held();
        assertEquals("[We are looking into it., Still late today, by 20 minutes., Please check.]", expected.toString());
        assertEquals(expected, messages(screen));
        // Row 0, the reply from the other side, offers no update button, unlike the student's own
        // rows.
        assertEquals(null, row(screen, 0).itemView.findViewById(R.id.update));
    }

    @Test
    public void deletingTheOnlyMessageLeavesTheComplaintsList() throws Exception {
        // The seeded first comment is re-owned to uid 21 so it is the signed-in student's own and
        // can be deleted, which makes it the only message.
        store.find("complaint_chats", "id", "1").put("uid", "21");
        ComplaintChatActivity screen = openChat("Late bus");
        row(screen, 0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last message finishes the chat. The intent it starts is then built, and its
        // main_recycler must list the complaint again, read with CommentsScreenTest's row helper.
        waitUntil(screen::isFinishing);
        assertEquals(0, held().size());
        ComplaintChatActivity past = Robolectric.buildActivity(ComplaintChatActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final RecyclerView rows = past.findViewById(R.id.main_recycler);
        waitUntil(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Late bus", CommentsScreenTest.text(rows, 0, R.id.subject));
    }

    /** Send tapped while no view holds focus (the keyboard closed): the message is sent. */
    @Test
    public void sendWithNoViewFocusedSends() throws Exception {
        final ComplaintChatActivity screen = openChat("Late bus");
        ((EditText) screen.findViewById(R.id.messageEditText)).setText("Any news?");
        screen.findViewById(R.id.send_button).performClick();
        waitUntil(() -> messages(screen).size() == 2 && !messages(screen).contains(null));
        assertEquals("[We are looking into it., Any news?]", held().toString());
    }

    /** The user leaves the chat before its requests fail: the late failures show nothing. */
    @Test
    public void leavingBeforeTheRequestsFailIsSafe() throws Exception {
        signIn("student1", "student123");
        Intent chat = new Intent(context(), ComplaintChatActivity.class).putExtra("SELECTED_ID", "1");
        // The chat is built and destroyed in one go while failLate holds the store. Every request
        // it queued is answered with revoked keys after destroy, and the test passes only if those
        // late answers throw nothing.
        failLate(() -> Robolectric.buildActivity(ComplaintChatActivity.class, chat).setup().pause().stop().destroy());
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        ComplaintChatActivity screen = openChat("Late bus");
        // The empty field is focused and sent. The refusal happens before any request, so the
        // toast is checked without waiting and the store keeps its single comment.
        field(screen);
        screen.findViewById(R.id.send_button).performClick();
        assertEquals(screen.getString(R.string.feedback_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        assertEquals(1, held().size());
    }

    @Test
    public void closedComplaintShowsTheServersError() throws Exception {
        // status_id "1" makes complaint 1 show as "Closed". The app still sends the message, and
        // the server's refusal text reaches a toast without a new comment being stored.
        store.find("complaints", "id", "1").put("status_id", "1");
        final ComplaintChatActivity screen = openChat("Late bus");
        assertEquals("Closed", shown(screen, R.id.status));
        field(screen).setText("Hello?");
        screen.findViewById(R.id.send_button).performClick();
        waitUntil(() -> "This complaint is closed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, held().size());
    }
}
