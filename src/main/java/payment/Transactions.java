/*
 * Shows the list of payment transactions for one invoice, with the interface in the language
 * stored in the session. attachBaseContext wraps the context with that locale before any resources
 * load. onCreate reads the user from SQLite and the auth key from shared preferences, binds the
 * views, then takes the invoice whose invoice_id matches the "invoice_id" extra from the
 * serialized "array" extra and parses its transactions JSON string into trans_array. onStart then
 * turns trans_array into fee_model rows and hands them to the list adapter, so trans_array and
 * listView must both be set in onCreate first.
 */
package payment;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.FeedItem;
import adapter.transactions_adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import menu_items.fee_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class Transactions extends AppCompatActivity {

    private LinearLayout root;
    private TextView txt_empty;
    private Typeface headerTypeface, subheaderTypeface;

    private ArrayList<fee_model> transactions;

    private ImageView empty;

    private JSONArray trans_array;

    private SQLiteHandler db;

    private List<FeedItem> feedItems;

    private ListView listView;
    private ProgressBar progressBar;

    private String user_type, student_id;

    private String auth_key, _id;

    private Warning warning;

    private String DOWNLOAD_INTENT, INTENT_STUDENT_MODULE;

    String module;

    private transactions_adapter listAdapter;

    private FontTypeface typefaces;

    private fee_model item_;

    View rootView;

    String uid;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the context before super attaches it, so every resource this
        // activity loads comes from the session language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code, makes it the JVM default, then picks the
     * configuration method that the running API level supports.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager session = new SessionManager(context);
        String language = session.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // From API 24 a new configured context is returned; older versions change the existing
        // Resources configuration in place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // The returned context carries the new locale; the resources of the context passed in are
        // left as they were.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // The deprecated call applies the locale to this Resources object directly, which is why
        // the same context can be returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and in intilise.
        setContentView(R.layout.transactions_list);
        //Toolbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.transactions));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SQLiteHandler db1 = new SQLiteHandler(getApplicationContext());
        // Fetching user details from sqlite
        HashMap<String, String> user = db1.getUserDetails();

        // user id
        uid = user.get("uid");
        Log.d("uid", uid);

        user_type = user.get("user_type");
        // The handler is closed once uid and user_type have been copied out of the map.
        db1.close();

        root = (LinearLayout) findViewById(R.id.root);

        // Typefaces are loaded before intilise, because intilise applies headerTypeface to the
        // empty-list text.
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();

        SharedPreferences sharedpreferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // Falls back to an empty string when no auth key is stored.
        auth_key = sharedpreferences.getString("AUTH_KEY", "");


        // Binds listView here so it exists when get_list runs in onStart.
        intilise();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            transactions = (ArrayList<fee_model>) getIntent().getSerializableExtra("array");
            _id = extras.getString("invoice_id");

            // Use the first invoice matching the given id
            for (fee_model item : transactions) {
                // The first invoice whose id equals the extra wins and the loop stops. With
                // invoices A and B and invoice_id "B", item_ becomes B and B's transactions string
                // is parsed.
                if (_id.equals(item.invoice_id)) {
                    item_ = item;

                    try {
                        trans_array = new JSONArray(item_.transactions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Runs on every onStart, so the list is rebuilt from trans_array each time the
            // activity becomes visible again.
            get_list();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ArrayList<fee_model> transactions_list;

    public void get_list() throws JSONException {

        // A new list on each call keeps repeated onStart calls from adding the same rows twice.
        transactions_list = new ArrayList<>();

        for (int i = 0; i < trans_array.length(); i++) {
            fee_model item = new fee_model();
            // Each array element is cast to JSONObject, so every entry must be an object.
            JSONObject object = (JSONObject) trans_array.get(i);

            // Every key is optional; a missing key leaves that fee_model field at whatever the
            // no-argument constructor gave it.
            if (object.has("date")) {
                item.setDate(object.getString("date"));
            }
            if (object.has("type")) {
                item.setType(object.getString("type"));
            }
            if (object.has("transaction_id")) {
                item.setTransaction_id(object.getString("transaction_id"));
            }
            if (object.has("description")) {
                item.setDescription(object.getString("description"));
            }
            if (object.has("amount")) {
                item.setAmount(object.getString("amount"));
            }
            if (object.has("status")) {
                item.setStatus(object.getString("status"));
            }
            if (object.has("file_path")) {
                item.setFile_path(object.getString("file_path"));
            }
            if (object.has("currency")) {
                item.setCurrency(object.getString("currency"));
            }

            transactions_list.add(item);
        }

        // A new adapter is made on each call and replaces the one already on the list view.
        listAdapter = new transactions_adapter(Transactions.this, transactions_list);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    void intilise() {
        listView = (ListView) findViewById(R.id.downloadslist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);

        txt_empty.setTypeface(headerTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item clears the stack above UserHomeActivity and asks it, through the FRAGMENT
        // extra, for the tab_modules tab as a string id; any other item, such as the up arrow,
        // only closes this screen.
        switch (item.getItemId()) {
            case R.id.homeMenu:
                finish();
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
                break;

            default:
                finish();
        }

        // The superclass still gets the event after the screen has been closed.
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated home menu visible.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
}
