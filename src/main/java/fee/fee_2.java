package fee;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import menu_items.fee_model;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

/** The invoices of a student: one row per invoice (fee_adapter), leading to details, payment and transactions. */
public class fee_2 extends AppCompatActivity implements Warning.callback {
    private LinearLayout root;
    private Warning warning;
    private ListView listView;
    private ProgressBar progressBar;
    private fee_adapter adapter;
    private ArrayList<fee_model> fees;
    private String uid, student_id, auth_key, INTENT_STUDENT_MODULE;

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(new SessionManager(newBase).get_language());
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fees_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.fees));
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = shared.getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db.close();
        Bundle bundle = getIntent().getExtras();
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
        connect_to_server();
    }

    void connect_to_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "fees");
                params.put("uid", uid);
                params.put("student_id", student_id == null ? "" : student_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    void parse_data(String response) {
        fees.clear();
        try {
            JSONArray invoices = new JSONObject(response).getJSONArray("invoices");
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject in = invoices.getJSONObject(i);
                fee_model m = new fee_model();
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
                warning.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
            warning.show(getString(R.string.no_invoices), getString(R.string.no_data_description), 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu || INTENT_STUDENT_MODULE != null) {
            Intent i = new Intent(this, UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
