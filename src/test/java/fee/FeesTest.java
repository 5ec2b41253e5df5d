/*
 * Opens fee_2 as a student and checks the invoice list: three rows whose first is unpaid with its
 * balance, and a cancelled third. It then follows the first row's details into FeeDetails and
 * checks that the particulars' amounts sum to the shown total. A second test opens the list for a
 * student id with no invoices and expects the no-data warning over an empty adapter.
 */
package fee;

import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.FeeDetails;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A student's invoices, and one invoice's details with particulars adding up to its total. */
public class FeesTest extends AppTest {

    @Test
    public void studentSeesInvoicesAndAnInvoicesParticulars() throws Exception {
        signIn("student1", "student123");
        // The intent carries uid 21, student id 1 and the student module flag; the list is filled
        // from these.
        Intent intent = new Intent(context(), fee_2.class).putExtra("uid", "21").putExtra("studentIds", "1")
                .putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        fee_2 screen = Robolectric.buildActivity(fee_2.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.listview);
        // Student 1 has three invoices: row 0 INV-1001 unpaid, row 1 INV-1002, and row 2
        // cancelled.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View unpaid = list.getAdapter().getView(0, null, list);
        assertEquals("INV-1001", text(unpaid, R.id.invoice_id));
        assertEquals(screen.getString(R.string.unpaid), text(unpaid, R.id.header_unpaid));
        assertEquals("NGN 270.00", text(unpaid, R.id.balance));
        // On this unpaid row the pay view stays GONE in the student module.
        assertEquals(View.GONE, unpaid.findViewById(R.id.pay).getVisibility());
        assertEquals("INV-1002", text(list.getAdapter().getView(1, null, list), R.id.invoice_id));
        assertEquals(screen.getString(R.string.cancelled), text(list.getAdapter().getView(2, null, list), R.id.header_unpaid));

        // The details view starts FeeDetails, which is built from the started intent.
        unpaid.findViewById(R.id.details).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        FeeDetails details = Robolectric.buildActivity(FeeDetails.class, next).setup().get();
        // The total is shown without the currency prefix, unlike the list's balance text.
        assertEquals("470.00", ((TextView) details.findViewById(R.id.total)).getText().toString());
        RecyclerView particulars = details.findViewById(R.id.fee_particulars);
        // Particulars arrive after the screen opens, so the test waits for both rows before
        // reading amounts.
        waitUntil(() -> particulars.getChildCount() == 2);
        // The two amounts are parsed and added, and must come to 470.0 within 0.001, the same
        // figure as the total.
        double sum = 0;
        for (int i = 0; i < 2; i++) {
            sum += Double.parseDouble(text(particulars.getChildAt(i), R.id.amount));
        }
        assertEquals(470.0, sum, 0.001);
        assertEquals("Tuition fee", text(particulars.getChildAt(0), R.id.name));
        // The store holds exactly two particulars for INV-1001, so the two rows shown are all of
        // them.
        assertEquals(2, store.where("fee_particulars", "invoice_id", "INV-1001").size());
    }

    @Test
    public void noInvoicesShowsTheWarning() throws Exception {
        signIn("admin1", "admin123");
        // Student id 99 has no invoices, and no module extra is passed here.
        Intent intent = new Intent(context(), fee_2.class).putExtra("uid", "41").putExtra("studentIds", "99");
        fee_2 screen = Robolectric.buildActivity(fee_2.class, intent).setup().get();
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals(screen.getString(R.string.no_data_description), text(screen.getWindow().getDecorView(), R.id.no_date_textview));
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
