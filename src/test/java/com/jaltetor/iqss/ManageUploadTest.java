/*
 * Tests ManageUploadActivity as teacher1 with the MANAGE_UPLOAD extra. open waits for the one
 * stored upload to show, checks its title and placeholder, and keeps the activity in screen for
 * the test. The tests edit the description through FileUploadActivity, delete the upload after
 * confirming, filter by a title that matches nothing, and check the placeholder spinner against
 * the store.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import upload_documents.FileUploadActivity;

/** Staff browse their uploads, filter them, edit one and delete one. */
public class ManageUploadTest extends AppTest {

    /**
     * Set by open, so each test calls open before using it.
     */
    private ManageUploadActivity screen;

    private RecyclerView open() throws Exception {
        signIn("teacher1", "teacher123");
        Intent intent = new Intent(context(), ManageUploadActivity.class).putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
        screen = Robolectric.buildActivity(ManageUploadActivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.main_recycler);
        // The wait is on attached children, so the row is laid out before its views are read.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Holiday homework", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Students", ((TextView) list.getChildAt(0).findViewById(R.id.placeholder)).getText().toString());
        return list;
    }

    @Test
    public void teacherEditsTheDescription() throws Exception {
        RecyclerView list = open();
        list.getChildAt(0).findViewById(R.id.update_button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The update button passes the upload's id as SELECTED_ID.
        assertEquals("1", intent.getStringExtra("SELECTED_ID"));
        final FileUploadActivity edit = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        final Spinner batch = edit.findViewById(R.id.spinner_batch);
        // The form loads later; the batch spinner must hold 3 entries with position 1 selected
        // before the description is edited.
        waitUntil(() -> batch.getCount() == 3 && batch.getSelectedItemPosition() == 1);
        final EditText description = edit.findViewById(R.id.description_view);
        assertEquals("Pages 1 to 10", description.getText().toString());
        description.setText("Pages 1 to 20");
        edit.findViewById(R.id.upload_button).performClick();
        // Saving finishes the form.
        waitUntil(() -> edit.isFinishing());
        assertEquals("Pages 1 to 20", store.table("file_uploads").get(0).getString("description"));
        assertEquals("1", store.table("file_uploads").get(0).getString("batch"));
        // Only the description changes, and the batch and file stay as stored.
        assertEquals("homework.txt", store.table("file_uploads").get(0).getString("file"));
    }

    @Test
    public void teacherDeletesTheUpload() throws Exception {
        final RecyclerView list = open();
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(screen.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.table("file_uploads").size());
    }

    @Test
    public void filterByTitleLeavesNoMatch() throws Exception {
        final RecyclerView list = open();
        ((EditText) screen.findViewById(R.id.tag_title)).setText("timetable");
        screen.findViewById(R.id.apply_button).performClick();
        final TextView none = screen.findViewById(R.id.no_resultTextView);
        waitUntil(() -> screen.getString(R.string.no_downloads).equals(none.getText().toString()));
        assertEquals(0, list.getAdapter().getItemCount());
        // The applied title is echoed in titleTextView.
        assertEquals("timetable", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void applyingTheFilterListsEachPlaceholderOnce() throws Exception {
        final RecyclerView list = open();
        // With no filter entered, applying keeps the one upload listed.
        screen.findViewById(R.id.apply_button).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        Spinner placeholders = screen.findViewById(R.id.placeholder_spinner);
        List<JSONObject> stored = store.table("file_placeholders");
        // The spinner holds a prompt plus one entry per stored placeholder, so with 2 stored rows
        // its count is 3 and each name appears once, in store order.
        assertEquals(1 + stored.size(), placeholders.getCount());
        assertEquals(screen.getString(R.string.select_placeholder), placeholders.getItemAtPosition(0).toString());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(stored.get(i).getString("name"), placeholders.getItemAtPosition(i + 1).toString());
        }
    }
}
