/*
 * Drives the complaints screen as an admin. open builds the screen and waits until the row count
 * matches and the last row is bound, and text reads a view from one bound row. The single test
 * filters by status and role and confirms closing the one complaint left. It then builds the
 * screen that closing starts and finds that complaint listed as closed.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An admin browses the complaints, filters them and closes one. */
public class CommentsScreenTest extends AppTest {

    /** The text of a view in a shown row of the complaints list. */
    public static String text(RecyclerView rows, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // wait for the holder first, as open does.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The screen as the admin's module card opens it, once its rows are shown. */
    private CommentsScreen open(Intent intent, final int rowCount) throws Exception {
        CommentsScreen screen = Robolectric.buildActivity(CommentsScreen.class, intent).setup().get();
        final RecyclerView rows = screen.findViewById(R.id.main_recycler);
        // The count shows the data arrived, and the non-null last holder shows every row is laid
        // out, so text can read any of them.
        waitUntil(() -> rows.getAdapter().getItemCount() == rowCount
                && rows.findViewHolderForAdapterPosition(rowCount - 1) != null);
        return screen;
    }

    @Test
    public void filterByStatusAndRoleThenClose() throws Exception {
        signIn("admin1", "admin123");
        Intent intent = new Intent(context(), CommentsScreen.class).putExtra("uid", "41").putExtra("module", "PARENT_COMPLAINT");
        // Admin uid 41 with the PARENT_COMPLAINT module: three complaints, the first Projector and
        // the second already closed.
        CommentsScreen screen = open(intent, 3);
        RecyclerView rows = screen.findViewById(R.id.main_recycler);
        assertEquals("Projector", text(rows, 0, R.id.subject));
        assertEquals("Tina Teacher", text(rows, 0, R.id.name));
        assertEquals("Closed", text(rows, 1, R.id.status));

        // The filter panel is opened before its spinners are set.
        screen.findViewById(R.id.expand_button).performClick();
        ((Spinner) screen.findViewById(R.id.status_spinner)).setSelection(1);
        Spinner role = screen.findViewById(R.id.usertype_spinner);
        // Checks that role position 2 is Student before choosing it, so the filter means what the
        // test expects.
        assertEquals("Student", role.getItemAtPosition(2));
        role.setSelection(2);
        screen.findViewById(R.id.apply_button).performClick();
        // Status position 1 with role Student leaves one open complaint, Late bus, and the role
        // filter bar becomes visible.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Late bus", text(rows, 0, R.id.subject));
        assertEquals("Sara Student", text(rows, 0, R.id.name));
        assertEquals("Open", ((TextView) screen.findViewById(R.id.statusTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usertype_filter).getVisibility());

        // Closing asks for confirmation. The positive button sends the close, the screen finishes
        // with the closed toast, and complaint 1's status_id becomes 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.request_closed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1", store.find("complaints", "id", "1").getString("status_id"));

        // The closing screen starts a fresh complaints screen, and built from that intent it shows
        // Late bus at position 2, now Closed.
        CommentsScreen again = open(shadowOf(screen).getNextStartedActivity(), 3);
        RecyclerView after = again.findViewById(R.id.main_recycler);
        assertEquals("Late bus", text(after, 2, R.id.subject));
        assertEquals("Closed", text(after, 2, R.id.status));
    }
}
