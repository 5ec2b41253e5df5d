/*
 * Lists a student's invoices. Each time the screen starts, it posts a fees request for the uid and
 * student id, rebuilds the fees list from the reply's invoices array and refreshes the adapter.
 * The adapter wraps fees from onCreate onward, so parse_data must clear and refill that same list
 * in place rather than replace it. An empty array or an unreadable reply shows the no-invoices
 * warning instead.
 */
package fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import menu_items.fee_model;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Screen;

/** The invoices of a student: one row per invoice (fee_adapter), leading to details, payment and transactions. */
public class fee_2 extends Screen {
    private ListView listView;
    private fee_adapter adapter;
    private ArrayList<fee_model> fees;
    /**
     * INTENT_STUDENT_MODULE is non-null only when the launching intent carried that extra. In that
     * case any menu item leads home.
     */
    private String student_id, INTENT_STUDENT_MODULE;

    @Override
    protected boolean localeAsDefault() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.fees_list, getString(R.string.fees));
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields stay null, and student_id is then sent as an empty string.
        if (bundle != null) {
            student_id = bundle.getString("studentIds");
            INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
        }
        fees = new ArrayList<>();
        adapter = new fee_adapter(this, fees);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // reload on every return, so a payment made meanwhile shows
        connect_server();
    }

    @Override
    protected void connect_server() {
        // Shown on every load, including reloads from onStart; the reply hides it.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", "fees");
        params.put("uid", uid);
        params.put("student_id", student_id == null ? "" : student_id);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                parse_data(response);
            }
        });
    }

    void parse_data(String response) {
        // Cleared before parsing, so a failed reply leaves an empty list instead of stale
        // invoices.
        fees.clear();
        try {
            JSONArray invoices = new JSONObject(response).getJSONArray("invoices");
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject in = invoices.getJSONObject(i);
                fee_model m = new fee_model();
                // Every key is read with getString, so an invoice missing any key throws and the
                // catch shows the warning. Invoices read before it stay in fees and still appear
                // after the final notify.
                m.set_values(in.getString("invoice_id"), in.getString("receipt"), in.getString("fee_category"),
                        in.getString("amount"), in.getString("balance"), in.getString("status"));
                m.status_id = in.getString("status_id");
                m.start_date = in.getString("start_date");
                m.duedate = in.getString("duedate");
                m.currency = in.getString("currency");
                m.subtotal = in.getString("subtotal");
                m.discount = in.getString("discount");
                m.tax = in.getString("tax");
                m.adjustments = in.getString("adjustments");
                m.payments_details = in.getString("payments_details");
                m.amount_payable = in.getString("amount_payable");
                m.last_payment_date = in.getString("last_payment_date");
                m.paystack = in.getString("paystack");
                m.particulars = in.getString("particulars");
                m.transactions = in.getString("transactions");
                fees.add(m);
            }
            if (invoices.length() == 0) {
                warning.show(getString(R.string.no_invoices), getString(R.string.no_data_description), 1);
            } else {
                // Removes a warning left by an earlier empty or failed load once invoices arrive.
                warning.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
            warning.show(getString(R.string.no_invoices), getString(R.string.no_data_description), 1);
        }
        // Runs on the success and failure paths alike, so the list always matches fees.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Goes home when the home item is chosen or when the screen came from the student module;
        // in both cases this screen then finishes.
        if (item.getItemId() == R.id.homeMenu || INTENT_STUDENT_MODULE != null)
            home(new Intent());
        finish();
        return super.onOptionsItemSelected(item);
    }
}
