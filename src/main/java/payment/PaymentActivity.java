/*
 * Charges a card for an invoice amount with the Paystack SDK, then posts the transaction reference
 * to the school API. onCreate reads the amount, invoice id and Paystack public key from the
 * intent, the auth key from shared preferences, and uid and email from the local user record. pay
 * checks the card and sends the charge; on success it hands the reference to record_payment, whose
 * reply decides the message shown. The pay button is re-enabled only after a decline; after a
 * successful charge it stays disabled, and it is hidden once the school confirms.
 */
package payment;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** Pays an invoice's balance online through Paystack, then tells the school of the payment. */
public class PaymentActivity extends AppCompatActivity {
    /**
     * total_amount is the amount string from the intent, defaulting to "0"; pay converts it to the
     * smallest currency unit for the charge.
     */
    private String total_amount, invoice_id, auth_key, uid, email;
    private EditText card_number, expiry_month, expiry_year, cvv;
    private Button pay_button;
    private TextView result;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language before any resources load, so getString returns the chosen
        // language's text.
        Locale locale = new Locale(new SessionManager(newBase).get_language());
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pay_online));
        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras; TOTAL_AMOUNT falls back to "0" when absent.
        total_amount = extras.getString("TOTAL_AMOUNT", "0");
        invoice_id = extras.getString("invoice_id");
        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        email = user.get("email");
        db.close();
        // The SDK must be initialized and given the public key before pay calls chargeCard.
        PaystackSdk.initialize(getApplicationContext());
        PaystackSdk.setPublicKey(extras.getString("PUBLIC_KEY"));

        ((TextView) findViewById(R.id.amount)).setText(total_amount);
        ((TextView) findViewById(R.id.invoice_id)).setText(invoice_id);
        card_number = (EditText) findViewById(R.id.card_number);
        expiry_month = (EditText) findViewById(R.id.expiry_month);
        expiry_year = (EditText) findViewById(R.id.expiry_year);
        cvv = (EditText) findViewById(R.id.cvv);
        result = (TextView) findViewById(R.id.result);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pay_button = (Button) findViewById(R.id.pay_button);
        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * Returns null for empty or non-numeric text such as "ab", so bad expiry input never throws
     * here.
     */
    private Integer number(EditText field) {
        try {
            return Integer.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void pay() {
        Card card = new Card(card_number.getText().toString(), number(expiry_month), number(expiry_year),
                cvv.getText().toString().trim());
        // A bad card shows its error on the card number field, whichever part failed.
        if (!card.isValid()) {
            card_number.setError(getString(R.string.invalid_card));
            return;
        }
        Charge charge = new Charge();
        charge.setCard(card);
        charge.setEmail(email);
        // Example: "1250.50" becomes 125050 in the smallest unit; parseDouble throws if the amount
        // isn't numeric.
        charge.setAmount((int) Math.round(Double.parseDouble(total_amount) * 100));
        // Disabled before charging so a second tap can't start another charge.
        pay_button.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        result.setText(getString(R.string.processing_payment));
        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // The progress bar stays visible until the school API replies.
                record_payment(transaction.getReference());
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                progressBar.setVisibility(View.GONE);
                pay_button.setEnabled(true);
                // Re-enabled so the user can correct the card and try again.
                result.setText(getString(R.string.payment_declined, error.getMessage()));
            }
        });
    }

    void record_payment(final String reference) {
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status "success" counts as recorded; any other status shows the
                    // server's message.
                    if (json.getString("status").equals("success")) {
                        pay_button.setVisibility(View.GONE);
                        result.setText(getString(R.string.payment_success, reference));
                    } else {
                        result.setText(json.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply that isn't the expected JSON still shows the reference, because this
                    // runs only after the card was charged.
                    result.setText(getString(R.string.payment_not_recorded, reference));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Network failures also show the reference, and the pay button stays disabled.
                result.setText(getString(R.string.payment_not_recorded, reference));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "add_payment");
                params.put("uid", uid);
                params.put("invoice_id", invoice_id);
                // The amount goes out as the original string, not the smallest-unit value that was
                // charged.
                params.put("amount", total_amount);
                params.put("reference", reference);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // auth_key is empty when the preferences hold no key.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Queued on the app-wide Volley queue; Volley delivers both listeners on the main thread.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
