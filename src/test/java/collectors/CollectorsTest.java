/*
 * Exercises a parent's pick-up collectors through the tab screen and its add, edit and details
 * screens, checking the server's store after each change. list signs in, rebuilds the tab activity
 * and returns the recycler of one page once it shows the expected rows; it also stores that
 * activity in tabs, which the tests use for the add button, the filters and the intents the rows
 * start. A flow lists a page, clicks a row button, builds the started screen from the captured
 * intent, and uses confirm to accept the alert that follows.
 */
package collectors;

import static menu_items.Rows.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.angads25.filepicker.view.FilePickerDialog;
import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** A parent's pick-up collectors, and the ones shared with another parent. */
public class CollectorsTest extends AppTest {

    /**
     * Replaced by every list call, so an intent must be read from the tabs built by the same call
     * that started it.
     */
    private CollectorsTabActivity tabs;

    /** The parent's module card starts the tabs; page 0 is the own list, page 1 the shared one. */
    private RecyclerView list(String login, int page, int rows) throws Exception {
        // Every parent account here uses the password parent123.
        signIn(login, "parent123");
        // Extras as the parent's module card sends them, including the empty uid.
        Intent intent = new Intent(context(), CollectorsTabActivity.class).putExtra("uid", "")
                .putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
        tabs = Robolectric.buildActivity(CollectorsTabActivity.class, intent).setup().get();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so page 0 or
        // 1 is found without the adapter; the fragment must already exist, or findFragmentByTag
        // returns null.
        final View view = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        final RecyclerView list = view.findViewById(R.id.main_recycler);
        // getChildCount counts laid-out child views, not adapter items, so the expected rows must
        // fit on the configured screen height.
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Clicks the positive button of the alert shown last, for actions that ask to be confirmed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Starts from parent1's own list and its one seeded collector, and opens the add screen from
     * the floating button. It waits for three categories before choosing position 2, which is
     * stored as category 2 and filtered as Driver.
     */
    private AddCollector form() throws Exception {
        list("parent1", 0, 1);
        tabs.findViewById(R.id.fab_addCollector).performClick();
        final AddCollector screen = Robolectric.buildActivity(AddCollector.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        final Spinner category = screen.findViewById(R.id.spinner_Collector_Category);
        waitUntil(() -> category.getCount() == 3);
        category.setSelection(2);
        // Lets any callback queued by setSelection run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void parentAddsACollectorWithAnIdFileAndFiltersTheList() throws Exception {
        final AddCollector screen = form();
        ((EditText) screen.findViewById(R.id.collector_FirstName)).setText("Max");
        ((EditText) screen.findViewById(R.id.collector_LastName)).setText("Driver");
        screen.findViewById(R.id.collector_Sex_Male).performClick();
        ((EditText) screen.findViewById(R.id.collector_Phone)).setText("5550177");
        ((EditText) screen.findViewById(R.id.collector_Age)).setText("38");
        ((EditText) screen.findViewById(R.id.collector_Address)).setText("9 Lake Street");
        // The proof file is written to the app's files directory, and reading storage is granted
        // before the choose-file button is pressed.
        File file = new File(context().getFilesDir(), "licence.jpg");
        Files.write(file.toPath(), "licence scan".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.collector_Proof_ChooseFile).performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // markFiles selects the path as if it were tapped, and the select button hands it back to
        // the form.
        picker.markFiles(Collections.singletonList(file.getPath()));
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        screen.findViewById(R.id.collector_Create).performClick();
        // A successful create finishes the screen, and the toast carries the success text.
        waitUntil(() -> screen.isFinishing());
        assertEquals("Collector Added Succesfully", ShadowToast.getTextOfLatestToast());
        // Index 1 because the seeded collector is row 0; passport keeps the file name and
        // passport_data its bytes in base64, decoded here back to the written text.
        JSONObject row = store.table("collectors").get(1);
        assertEquals("2", row.getString("category"));
        assertEquals("M", row.getString("sex"));
        assertEquals("licence.jpg", row.getString("passport"));
        assertArrayEquals("licence scan".getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(row.getString("passport_data")));

        // Listing again rebuilds the tabs, so the new collector appears as the second row.
        final RecyclerView list = list("parent1", 0, 2);
        assertEquals("Max Driver", text(list.getChildAt(1), R.id.name));
        ((Spinner) tabs.findViewById(R.id.category_spinner)).setSelection(2);
        // Filter position 2 is Driver; after apply only the new collector remains and the filter
        // bar names the category.
        tabs.findViewById(R.id.apply_button).performClick();
        waitUntil(() -> list.getChildCount() == 1 && "Max Driver".equals(text(list.getChildAt(0), R.id.name)));
        assertEquals("Driver", text(tabs.findViewById(R.id.category_filter), R.id.categoryTextView));
    }

    /**
     * Creating with every field empty shows the first-name and phone errors and adds no row, so
     * the table keeps only the seeded one.
     */
    @Test
    public void emptyNameAndPhoneAreRefused() throws Exception {
        final AddCollector screen = form();
        screen.findViewById(R.id.collector_Create).performClick();
        final TextView name = screen.findViewById(R.id.error_Collector_FirstName);
        // The errors appear only after validation runs, so the wait comes first; the phone error
        // is read from the whole window.
        waitUntil(() -> name.getVisibility() == View.VISIBLE);
        assertEquals("First Name cannot be blank.", name.getText().toString());
        assertEquals("Phone cannot be blank.", text(screen.getWindow().getDecorView(), R.id.error_Collector_Phone));
        assertEquals(1, store.table("collectors").size());
    }

    /** The server is held while the edit screen opens, so the tap comes before the collector's details. */
    @Test
    public void choosingAFileBeforeTheDetailsArriveOpensThePicker() throws Exception {
        // Opens the edit screen from the seeded collector's edit button.
        RecyclerView own = list("parent1", 0, 1);
        own.getChildAt(0).findViewById(R.id.edit_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final AddCollector screen;
        // While this block holds the store, the server cannot answer, so the choose-file tap lands
        // before the details load; leaving the block releases the answer.
        synchronized (store) {
            screen = Robolectric.buildActivity(AddCollector.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
            screen.findViewById(R.id.collector_Proof_ChooseFile).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once released, the details still fill in, with the first name Rita, even though the
        // picker stayed open.
        waitUntil(() -> "Rita".equals(((EditText) screen.findViewById(R.id.collector_FirstName)).getText().toString()));
    }

    /**
     * parent1 shares the collector with a second parent by email, which stores the share with
     * status 0 and lists that parent. The second parent sees it on page 1 as pending and accepts
     * it, which sets status 1. From the details, that parent then removes the owner's entry, which
     * finishes the screen and empties collector_shares.
     */
    @Test
    public void shareIsAcceptedThenRemovedByTheOtherParent() throws Exception {
        RecyclerView own = list("parent1", 0, 1);
        own.getChildAt(0).findViewById(R.id.view_button).performClick();
        final CollectorDetails details = Robolectric.buildActivity(CollectorDetails.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        ((EditText) details.findViewById(R.id.share_email)).setText("parent2@school.test");
        details.findViewById(R.id.share_button).performClick();
        final ListView shares = details.findViewById(R.id.shared_list);
        waitUntil(() -> shares.getChildCount() == 1);
        assertEquals("Pia Parent", text(shares.getChildAt(0), R.id.name));
        assertEquals("0", store.table("collector_shares").get(0).getString("status"));

        final RecyclerView shared = list("parent2", 1, 1);
        assertEquals("Rita Relative", text(shared.getChildAt(0), R.id.name));
        assertEquals(details.getString(R.string.pending), text(shared.getChildAt(0), R.id.status));
        shared.getChildAt(0).findViewById(R.id.accept_button).performClick();
        confirm();
        // The details screen is used only to read the accepted string from the app's resources.
        waitUntil(() -> details.getString(R.string.accepted).equals(text(shared.getChildAt(0), R.id.status)));
        assertEquals("1", store.table("collector_shares").get(0).getString("status"));

        shared.getChildAt(0).findViewById(R.id.view_button).performClick();
        final CollectorDetails share = Robolectric.buildActivity(CollectorDetails.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        ListView rows = share.findViewById(R.id.shared_list);
        // Seen from the second parent's side, the shared list names the owner, and removing that
        // entry deletes the only share row.
        assertEquals("Paul Parent", text(rows.getChildAt(0), R.id.name));
        rows.getChildAt(0).findViewById(R.id.remove_button).performClick();
        confirm();
        waitUntil(() -> share.isFinishing());
        assertEquals(0, store.table("collector_shares").size());
    }
}
