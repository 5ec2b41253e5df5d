/*
 * Tests Forget_Password: an address is typed and sent, and the outcome appears as the title of a
 * SweetAlert dialog, which dialogTitle reads, returning null when no dialog is shown. A known
 * address stores a password_resets row, an empty field gets an error without any dialog, and an
 * unknown address shows the server's message with nothing stored.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Request a password-reset e-mail. */
public class ForgetPasswordTest extends AppTest {

    private Forget_Password open() {
        return Robolectric.buildActivity(Forget_Password.class).setup().get();
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // title_text comes from the SweetAlert library's dialog layout.
        return dialog == null ? null : ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    @Test
    public void knownAddressGetsTheResetMail() throws Exception {
        Forget_Password screen = open();
        ((EditText) screen.findViewById(R.id.input_emailTextView)).setText("parent1@school.test");
        screen.findViewById(R.id.sent).performClick();
        final String success = screen.getString(R.string.email_send_success);
        waitUntil(() -> success.equals(dialogTitle()));
        // The reset row is stored under uid 11, the user with that address.
        assertEquals("11", store.table("password_resets").get(0).getString("uid"));
    }

    @Test
    public void emptyFieldIsRefusedOnTheScreen() {
        Forget_Password screen = open();
        screen.findViewById(R.id.sent).performClick();
        EditText field = screen.findViewById(R.id.input_emailTextView);
        // The empty field is caught on the screen itself, so no dialog is shown and no row is
        // stored.
        assertEquals(screen.getString(R.string.check_input), field.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, store.table("password_resets").size());
    }

    @Test
    public void unknownAddressShowsTheServersError() throws Exception {
        Forget_Password screen = open();
        ((EditText) screen.findViewById(R.id.input_emailTextView)).setText("nobody@school.test");
        screen.findViewById(R.id.sent).performClick();
        waitUntil(() -> "No user is registered with this username or e-mail.".equals(dialogTitle()));
        assertEquals(0, store.table("password_resets").size());
    }
}
