/*
 * Shows a user's leave history. It applies the saved language to the base context, reads the
 * signed-in user's type from the local database and the ids from the launch extras, then posts a
 * leaves_teacher request and turns each returned item into a leaves_model row. An empty result or
 * a network failure shows a Warning, and its retry repeats the request. The floating button opens
 * leave_apply with the uid and closes this screen. Whether the INTENT_TEACHER_PROFILE extra is
 * present decides if back and up go to the home screen or just finish.
 */
package menu_items;

import Database.SQLiteHandler;
import Database.SessionManager;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class leaves extends AppCompatActivity implements Warning.callback {
    /**
     * The adapter holds the models list, so parse_data appends to it and notifies.
     */
    leaves_adapter adapter;
    List<leaves_model> models = new ArrayList<>();
    ListView listView;
    /**
     * uId comes from the local user record; the uid field declared further down comes from the
     * launch extras and is the one sent.
     */
    private String uId, teacher_id, module;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    private FontTypeface typeface;
    ProgressBar progressBar;
    private LinearLayout root;
    private Warning warning;
    /**
     * INTENT_TEACHER_PROFILE stays null unless the launching intent carried that extra; remarks is
     * scratch space reused for each parsed row.
     */
    private String auth_key, INTENT_TEACHER_PROFILE, user_type, remarks = "";
    TextView no_data;
    private FloatingActionButton createFloatButton;

    /**
     * Applies the session language before any resource is loaded, in the same way as leave_apply.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }


    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language(); // get Language Code ex: en

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateResourcesLocale(context, locale);

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.leaves);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);


        typeface = new FontTypeface(leaves.this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();


        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");
        // user_type must be present, because getParams calls equals on it.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new leaves_adapter(this, models);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        no_data = (TextView) findViewById(R.id.no_data);
        no_data.setTypeface(subheaderTypeface);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.leaves));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView.setAdapter(adapter);
        // The activity must be started with extras, because getExtras returns null otherwise.
        Bundle bundle = getIntent().getExtras();

        uid = bundle.getString("uid");
        teacher_id = bundle.getString("teacher_id");
        module = bundle.getString("module");
        INTENT_TEACHER_PROFILE = bundle.getString("INTENT_TEACHER_PROFILE");
        createFloatButton = (FloatingActionButton) findViewById(R.id.fab_compose);
        // Finishing here means leave_apply returns by starting a new list, which loads fresh data.
        createFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), leave_apply.class);
                intent.putExtra("uid", uid);
                leaves.this.startActivity(intent);
                finish();
            }
        });
        connent_server();


    }

    /**
     * Set from the "uid" extra in onCreate and sent only for user type "3".
     */
    String uid;

    /**
     * Posts tag leaves_teacher with the auth header on a newly created request queue; the response
     * goes to parse_data, and a failure shows the network warning.
     */
    private void connent_server() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                parse_data(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            // User type "3" sends the uid under "uid"; any other type sends teacher_id under "id".
            // Example: user_type "2" with a teacher_id extra gives the keys id and tag.
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                if (user_type.equals("3"))
                    hashMap.put("uid", uid);
                else
                    hashMap.put("id", teacher_id);

                hashMap.put("tag", "leaves_teacher");
                return hashMap;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Expects a "leaves" array whose items carry leave_type, is_half_day, status, reason,
     * startdate, enddate and status_value; a missing key throws, ends the loop and keeps the rows
     * already added.
     */
    void parse_data(String data) {
        Log.e("leaves", data);
        try {
            JSONObject jsonObject_data = new JSONObject(data);
            JSONArray array = jsonObject_data.getJSONArray("leaves");

            Log.e("size", "" + array.length());
            // An empty array shows the no-data warning (type 1) instead of the network one (type
            // 2), and the list stays empty.
            if (array.length() == 0) {
                warning.show(getResources().getString(R.string.no_data), getString(R.string.no_data_description), 1);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                leaves_model leaves_model = new leaves_model();
                // Reset for each item so a row with neither key does not inherit the previous
                // row's remark.
                remarks = "";
                if (object.has("response")) {
                    remarks = object.getString("response");
                }
                // When both keys are present, cancel_reason wins because it is read second.
                if (object.has("cancel_reason")) {
                    remarks = object.getString("cancel_reason");
                }
                leaves_model.set_values(object.getString("leave_type"), object.getString("is_half_day"),
                        object.getString("status"), object.getString("reason"), object.getString("startdate"),
                        object.getString("enddate"), object.getString("status_value"), remarks);
                models.add(leaves_model);
                // Called once per row, so the list refreshes as each row is added.
                adapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the marker extra, returns to the home screen on the modules tab with an extra "help"
     * flag; without it, simply finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (INTENT_TEACHER_PROFILE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {

            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Makes the same choice as the up action before the default back handling runs.
        if (INTENT_TEACHER_PROFILE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {

            finish();

        }

        super.onBackPressed();
    }


    /**
     * Called from the Warning's retry action: removes the warning and repeats the leaves request.
     */
    @Override
    public void retry() {
        warning.remove();
        connent_server();
    }
}
