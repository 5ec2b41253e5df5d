/*
 * Walks a card-PIN request from a student through to the admin view. The student opens an empty
 * CardPinListing, files a request through CardPinDialog, and reopens the listing to see it
 * Pending. Editing the reason in a second dialog updates the stored row and the list after a pause
 * and resume. The admin's listing then shows three requests with totals and no compose button. A
 * blank reason is flagged on its field and stores nothing.
 */
package ixlevia;

import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Card-PIN requests: request with a reason, change the reason, and the admin's counts. */
public class CardPinTest extends AppTest {

    /**
     * Returns the controller, not the activity, so a caller can pause and resume it. With rows 0
     * the wait also needs no_resultTextView VISIBLE, so an empty list counts only after loading
     * has finished.
     */
    private ActivityController<CardPinListing> open(String login, String password, int rows) throws Exception {
        signIn(login, password);
        ActivityController<CardPinListing> controller = Robolectric.buildActivity(CardPinListing.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.main_recycler);
        final TextView none = controller.get().findViewById(R.id.no_resultTextView);
        waitUntil(() -> list.getChildCount() == rows && (rows > 0 || none.getVisibility() == View.VISIBLE));
        return controller;
    }

    /**
     * Each dialog is built from the intent the listing started most recently.
     */
    private CardPinDialog dialog(CardPinListing from) {
        return Robolectric.buildActivity(CardPinDialog.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void requestChangeItsReasonAndTheAdminCounts() throws Exception {
        // student1 starts with no requests of their own.
        CardPinListing listing = open("student1", "student123", 0).get();
        listing.findViewById(R.id.fab_compose).performClick();
        final CardPinDialog request = dialog(listing);
        ((EditText) request.findViewById(R.id.reasonEditText)).setText("Lost it on the bus");
        request.findViewById(R.id.ok_button).performClick();
        // The dialog finishing marks the save as done, so the store is read only after that.
        waitUntil(() -> request.isFinishing());
        // The request is index 2 because two seeded requests exist, as emptyReasonIsRefused shows.
        assertEquals("Lost it on the bus", store.table("card_pins").get(2).getString("reason"));

        // The new request appears as a single Pending row for the student.
        ActivityController<CardPinListing> controller = open("student1", "student123", 1);
        final RecyclerView list = controller.get().findViewById(R.id.main_recycler);
        assertEquals("Pending", text(list.getChildAt(0), R.id.status));
        list.getChildAt(0).findViewById(R.id.edit_button).performClick();
        final CardPinDialog edit = dialog(controller.get());
        final EditText reason = edit.findViewById(R.id.reasonEditText);
        // The edit dialog fills the reason after it opens, so the test waits before replacing the
        // text.
        waitUntil(() -> "Lost it on the bus".equals(reason.getText().toString()));
        reason.setText("Left it at home");
        edit.findViewById(R.id.ok_button).performClick();
        waitUntil(() -> edit.isFinishing());
        // The edit overwrites the same row at index 2 instead of adding one.
        assertEquals("Left it at home", store.table("card_pins").get(2).getString("reason"));
        // The row's new reason is awaited only after pausing and resuming the same controller.
        controller.pause().resume();
        waitUntil(() -> "Left it at home".equals(text(list.getChildAt(0), R.id.reason)));

        // The admin sees all three requests: the two seeded ones plus the student's.
        CardPinListing admin = open("admin1", "admin123", 3).get();
        assertEquals(View.GONE, admin.findViewById(R.id.fab_compose).getVisibility());
        // The counters split the total of 3 into 1 approved, 1 declined and 1 pending.
        assertEquals("3", text(admin.getWindow().getDecorView(), R.id.total_view));
        assertEquals("1", text(admin.getWindow().getDecorView(), R.id.approved_view));
        assertEquals("1", text(admin.getWindow().getDecorView(), R.id.declined_view));
        assertEquals("1", text(admin.getWindow().getDecorView(), R.id.pending_view));
    }

    @Test
    public void emptyReasonIsRefused() throws Exception {
        CardPinListing listing = open("student1", "student123", 0).get();
        listing.findViewById(R.id.fab_compose).performClick();
        CardPinDialog request = dialog(listing);
        request.findViewById(R.id.ok_button).performClick();
        EditText reason = request.findViewById(R.id.reasonEditText);
        // Sending with an empty reason sets this error, and the card_pins table stays at its two
        // seeded rows.
        assertEquals(request.getString(R.string.reason_canot_be_blanl), reason.getError().toString());
        assertEquals(2, store.table("card_pins").size());
    }
}
