/*
 * Drives a signed-in student from the fee_2 invoice list into the Transactions screen, and from
 * there into a receipt. The first invoice's transactions button starts an activity, and the test
 * builds Transactions from that started intent. It then checks the one transaction row against the
 * store's fee_transactions row for TX-5001. Finally it checks the text of the receipt that the
 * row's download button opens.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import fee.fee_2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An invoice's transactions, and one's receipt. */
public class TransactionsTest extends AppTest {

    @Test
    public void studentSeesAnInvoicesTransactionsAndOpensTheReceipt() throws Exception {
        signIn("student1", "student123");
        // The uid is 21 and the student ids are "1". The INTENT_STUDENT_MODULE extra carries its
        // own key as its value.
        Intent intent = new Intent(context(), fee_2.class).putExtra("uid", "21").putExtra("studentIds", "1")
                .putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        fee_2 fees = Robolectric.buildActivity(fee_2.class, intent).setup().get();
        final ListView invoices = fees.findViewById(R.id.listview);
        // The invoice list fills after setup returns, so the test waits for all three invoices
        // before asking the adapter for row 0.
        waitUntil(() -> invoices.getAdapter().getCount() == 3);
        View row = invoices.getAdapter().getView(0, null, invoices);
        row.findViewById(R.id.transactions).performClick();
        // Robolectric only records the started intent and does not launch it. The next line builds
        // Transactions from this recorded intent.
        Intent next = shadowOf(fees).getNextStartedActivity();

        Transactions screen = Robolectric.buildActivity(Transactions.class, next).setup().get();
        ListView list = screen.findViewById(R.id.downloadslist);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("TX-5001", ((TextView) item.findViewById(R.id.transaction_id)).getText().toString());
        // The expected amount is read from the store rather than written out, so it follows
        // whatever value the seeded row holds.
        assertEquals("NGN " + store.find("fee_transactions", "transaction_id", "TX-5001").getString("amount"),
                ((TextView) item.findViewById(R.id.amount)).getText().toString());

        item.findViewById(R.id.download_button).performClick();
        // The download click starts an activity. Its intent and the expected receipt path
        // receipts/1/TX-5001.txt go to viewed, which returns the receipt text.
        String receipt = viewed(shadowOf(screen).getNextStartedActivity(), "receipts/1/TX-5001.txt");
        // Passing the receipt as the assertion message prints the whole receipt if the check
        // fails.
        assertTrue(receipt, receipt.contains("Transaction: TX-5001\nStudent: Sara Student\n"));
        assertTrue(receipt, receipt.contains("Amount: NGN 200.00\n"));
    }
}
