/*
 * Drives FileUploadActivity as teacher1. open fills the title after the categories load.
 * chooseCourse sets the category, audience, course and batch spinners in that order, waiting for
 * each answer. pick works the file picker dialog, tickFirst ticks the first name in the student
 * chooser, and upload writes, picks and uploads a file, then returns the new file_uploads row.
 * Tests check the stored fields of a new upload, that students ticked in one batch are dropped
 * when the batch changes, and that editing only an existing upload's title keeps its students.
 * They also check that a missing file or category, including a form that failed to load, is
 * refused with nothing stored. The file_uploads table holds one row before each test, so sizes are
 * compared with 1 and 2.
 */
package upload_documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import fragments.downloads;

/** A teacher uploads a document for an audience (from the downloads screen's upload button). */
public class FileUploadTest extends AppTest {

    private FileUploadActivity open() throws Exception {
        signIn("teacher1", "teacher123");
        Intent intent = new Intent(context(), FileUploadActivity.class).putExtra("FILE_UPLOAD", "FILE_UPLOAD");
        final FileUploadActivity screen = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        // A count above one means categories beyond position 0 have arrived, so selecting position
        // 1 is valid.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spinner_category)).getCount() > 1);
        ((EditText) screen.findViewById(R.id.title)).setText("Reading list");
        return screen;
    }

    private void select(FileUploadActivity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Chooses the first category, students and Grade 5, and lets Grade 5's batches arrive. */
    private void chooseCourse(final FileUploadActivity screen) throws Exception {
        select(screen, R.id.spinner_category, 1);
        // Position 0 of this spinner is the students audience; the stored row later reads
        // "student".
        select(screen, R.id.spinner_placeholder, 0);
        // the course spinner's first selection ("-1") asks for batches too: let that empty answer land before Grade 5's
        waitUntil(() -> ShadowLog.getLogsForTag("batch_array").size() == 1);
        select(screen, R.id.spinner_course, 1);
        // Grade 5's batches must be loaded before a batch position can be selected.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spinner_batch)).getCount() > 1);
    }

    /** Chooses the file in the served file picker, as the user marks it and presses Select. */
    static void pick(View browse, File file) {
        // The read permission is granted first, so the click opens the picker instead of asking
        // for permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        browse.performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // Marks the file in the picker's own selection. Clicking the picker's select button then
        // reports it exactly as a user's choice would be reported.
        picker.markFiles(Collections.singletonList(file.getPath()));
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null if there is
     * none. A view that is not a group never enters the loop.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the student chooser, ticks its first name and presses OK. */
    private static void tickFirst(TextView students) {
        students.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's list is not reached through an id, so the dialog's view tree is searched
        // for it.
        ListView names = find(chooser.getWindow().getDecorView());
        names.performItemClick(names.getChildAt(0), 0, 0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper after OK so the chosen name reaches the students text view before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a file, uploads it and returns the row stored. */
    private JSONObject upload(FileUploadActivity screen) throws Exception {
        // The file is written with known bytes so the uploaded file_data can be decoded and
        // compared byte for byte.
        File file = new File(context().getFilesDir(), "reading.txt");
        Files.write(file.toPath(), "Read two books".getBytes(StandardCharsets.UTF_8));
        pick(screen.findViewById(R.id.browse_button), file);
        assertEquals("reading.txt", ((TextView) screen.findViewById(R.id.filename_view)).getText().toString());
        screen.findViewById(R.id.upload_button).performClick();
        // Waits for a second row beside the one already stored, then returns that second row at
        // index 1.
        waitUntil(() -> store.table("file_uploads").size() == 2);
        return store.table("file_uploads").get(1);
    }

    @Test
    public void teacherUploadsAFileForABatch() throws Exception {
        final FileUploadActivity screen = open();
        ((EditText) screen.findViewById(R.id.description_view)).setText("For the term");
        chooseCourse(screen);
        select(screen, R.id.spinner_batch, 1);
        final TextView students = screen.findViewById(R.id.spinner_student);
        // The students view must be enabled and the loading dialog closed before the chooser is
        // opened.
        waitUntil(() -> students.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        tickFirst(students);
        assertEquals("Sara Student", students.getText().toString());
        JSONObject row = upload(screen);
        assertEquals("Reading list", row.getString("title"));
        // Position 1 of the category, course and batch spinners is expected to store id "1". The
        // ticked first student is expected to store "[1]".
        assertEquals("1", row.getString("category"));
        assertEquals("student", row.getString("placeholder"));
        assertEquals("1", row.getString("course"));
        assertEquals("1", row.getString("batch"));
        assertEquals("For the term", row.getString("description"));
        assertEquals("[1]", row.getString("students"));
        // file_data holds the file's bytes as Base64. Decoding it must give back "Read two books".
        assertArrayEquals("Read two books".getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(row.getString("file_data")));
        waitUntil(() -> screen.isFinishing());
        // The activity finishes after the upload and starts the downloads screen.
        assertEquals(downloads.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentsTickedInAnotherBatchAreNeitherOfferedNorSent() throws Exception {
        final FileUploadActivity screen = open();
        chooseCourse(screen);
        // Batch 2's first student, Ola, is ticked first. Switching to batch 1 then has to reset
        // the text to select_students and offer only batch 1's two names.
        select(screen, R.id.spinner_batch, 2);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView students = screen.findViewById(R.id.spinner_student);
        tickFirst(students);
        assertEquals("Ola Student", students.getText().toString());
        select(screen, R.id.spinner_batch, 1);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.select_students), students.getText().toString());
        students.performClick();
        ListView names = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, names.getCount());
        assertEquals("Sara Student", names.getItemAtPosition(0));
        assertEquals("Tom Student", names.getItemAtPosition(1));
        // The chooser is closed without ticking anyone, so the upload must store batch 1 with the
        // empty list "[]".
        ShadowDialog.getLatestDialog().dismiss();
        JSONObject row = upload(screen);
        assertEquals("1", row.getString("batch"));
        assertEquals("[]", row.getString("students"));
    }

    @Test
    public void editingOnlyTheTitleKeepsTheChosenStudents() throws Exception {
        // The existing row 0 is given students "[2]" before it is opened for editing through
        // SELECTED_ID 1 in manage mode.
        store.table("file_uploads").get(0).put("students", "[2]");
        signIn("teacher1", "teacher123");
        Intent intent = new Intent(context(), FileUploadActivity.class).putExtra("SELECTED_ID", "1").putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
        final FileUploadActivity edit = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        final TextView students = edit.findViewById(R.id.spinner_student);
        // The stored student list "[2]" is expected to appear by name as Tom Student.
        waitUntil(() -> "Tom Student".equals(students.getText().toString()));
        // This is a real sleep because the answer would come from outside the main looper. The
        // idle on the next line then delivers anything that arrived.
        Thread.sleep(300); // the placeholder batch's answer, if it was asked for, would land now
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(students.isEnabled());
        ((EditText) edit.findViewById(R.id.title)).setText("Holiday reading");
        edit.findViewById(R.id.upload_button).performClick();
        waitUntil(() -> edit.isFinishing());
        // The edit updates row 0 in place. The new title is stored, and batch "1" and students
        // "[2]" stay unchanged.
        JSONObject row = store.table("file_uploads").get(0);
        assertEquals("Holiday reading", row.getString("title"));
        assertEquals("1", row.getString("batch"));
        assertEquals("[2]", row.getString("students"));
    }

    @Test
    public void noFileChosenIsRefused() throws Exception {
        FileUploadActivity screen = open();
        select(screen, R.id.spinner_category, 1);
        // A category is chosen but no file is picked, so the file error is shown and the table
        // still holds one row.
        screen.findViewById(R.id.upload_button).performClick();
        TextView error = screen.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.please_choose_a_file), error.getText().toString());
        assertEquals(1, store.table("file_uploads").size());
    }

    @Test
    public void noCategoryChosenIsRefused() throws Exception {
        FileUploadActivity screen = open();
        // With no category selected, the category error is shown and nothing is stored.
        screen.findViewById(R.id.upload_button).performClick();
        TextView error = screen.findViewById(R.id.error_category);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.category_blank), error.getText().toString());
        assertEquals(1, store.table("file_uploads").size());
    }

    @Test
    public void categoryErrorShowsWhenTheFormCouldNotLoad() throws Exception {
        signIn("teacher1", "teacher123");
        // The stored AUTH_KEY is overwritten with "wrong" after sign-in. The form's loading is
        // then expected to fail and leave the category empty.
        context().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).edit().putString("AUTH_KEY", "wrong").commit();
        Intent intent = new Intent(context(), FileUploadActivity.class).putExtra("FILE_UPLOAD", "FILE_UPLOAD");
        FileUploadActivity screen = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        // The wait ends once the latest dialog has closed, before the test fills the title and
        // tries to upload.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.title)).setText("Reading list");
        screen.findViewById(R.id.upload_button).performClick();
        TextView error = screen.findViewById(R.id.error_category);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.category_blank), error.getText().toString());
        assertEquals(1, store.table("file_uploads").size());
    }
}
