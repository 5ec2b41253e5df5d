/*
 * Walks a parent from fee_2's invoice list into PaymentActivity and checks what a charge leaves in
 * the store's fee_transactions rows for invoice INV-1001. openPayment asserts that the intent
 * carries a PUBLIC_KEY and no SECRET_KEY extra, and that the amount shown is 270.00. The tests
 * then enter a card through pay and read the result text. Calling Paystack.approveNextCharge
 * before pay decides whether the charge succeeds.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.paystack.android.Paystack;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import fee.fee_2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A parent pays an unpaid invoice online; the payment service's stand-in declines unless told to approve. */
public class PaymentActivityTest extends AppTest {

    /** The parent opens a child's invoices (as the child's academic page does) and taps Pay on the first. */
    private PaymentActivity openPayment() throws Exception {
        signIn("parent1", "parent123");
        // The "Intent" and "module" extras open the list as the child's academic page does, with
        // Pay buttons; the reopen after payment leaves them out.
        Intent intent = new Intent(context(), fee_2.class).putExtra("uid", "11").putExtra("studentIds", "1")
                .putExtra("Intent", "Intent").putExtra("module", "mainactivity_fee");
        fee_2 fees = Robolectric.buildActivity(fee_2.class, intent).setup().get();
        final ListView list = fees.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // getView with a null convert view inflates a fresh row outside the ListView's layout,
        // which is enough to read and click its pay button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay).getVisibility());
        row.findViewById(R.id.pay).performClick();
        Intent next = shadowOf(fees).getNextStartedActivity();
        assertEquals("pk_test_school", next.getStringExtra("PUBLIC_KEY"));
        assertFalse(next.hasExtra("SECRET_KEY"));
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertEquals("270.00", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        return screen;
    }

    private void pay(PaymentActivity screen, String card) {
        ((EditText) screen.findViewById(R.id.card_number)).setText(card);
        ((EditText) screen.findViewById(R.id.expiry_month)).setText("12");
        ((EditText) screen.findViewById(R.id.expiry_year)).setText("30");
        ((EditText) screen.findViewById(R.id.cvv)).setText("408");
        screen.findViewById(R.id.pay_button).performClick();
    }

    private String result(PaymentActivity screen) {
        return ((TextView) screen.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void declinedPaymentLeavesTheInvoiceUnpaid() throws Exception {
        PaymentActivity screen = openPayment();
        pay(screen, "4084084084084081");
        // The expected text is the formatted string with "Declined" as its argument, so the
        // comparison matches exactly what the screen shows.
        final String declined = screen.getString(R.string.payment_declined, "Declined");
        waitUntil(() -> declined.equals(result(screen)));
        // Invoice INV-1001 still has one transaction row, so a declined charge records nothing and
        // the pay button stays visible.
        assertEquals(1, store.where("fee_transactions", "invoice_id", "INV-1001").size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pay_button).getVisibility());
    }

    @Test
    public void approvedPaymentIsRecordedAndTheInvoiceIsPaid() throws Exception {
        PaymentActivity screen = openPayment();
        Paystack.approveNextCharge();
        pay(screen, "4084084084084081");
        waitUntil(() -> screen.findViewById(R.id.pay_button).getVisibility() == View.GONE);
        assertEquals(2, store.where("fee_transactions", "invoice_id", "INV-1001").size());
        // The second row for the invoice is the new payment. Its transaction_id is the reference
        // quoted in the success message, and its amount equals the 270.00 shown.
        String reference = store.where("fee_transactions", "invoice_id", "INV-1001").get(1).getString("transaction_id");
        assertEquals(screen.getString(R.string.payment_success, reference), result(screen));
        assertEquals("270.00", store.where("fee_transactions", "invoice_id", "INV-1001").get(1).getString("amount"));

        Intent intent = new Intent(context(), fee_2.class).putExtra("uid", "11").putExtra("studentIds", "1");
        fee_2 fees = Robolectric.buildActivity(fee_2.class, intent).setup().get();
        final ListView list = fees.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Once the invoice is paid, its row has no pay view at all, so findViewById returns null.
        assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.pay));
    }

    @Test
    public void invalidCardIsRefusedBeforeCharging() throws Exception {
        PaymentActivity screen = openPayment();
        Paystack.approveNextCharge();
        // This number differs from the accepted card only in its last digit. It is refused on the
        // field before any charge, even with approval armed, so the result stays empty and no row
        // is added.
        pay(screen, "4084084084084082");
        assertEquals(screen.getString(R.string.invalid_card),
                ((EditText) screen.findViewById(R.id.card_number)).getError().toString());
        assertEquals("", result(screen));
        assertEquals(1, store.where("fee_transactions", "invoice_id", "INV-1001").size());
    }
}
