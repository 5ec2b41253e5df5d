/*
 * Shows the score list for one co-scholastic skill of a batch. onCreate takes batch_id,
 * coscholastic_id and uid from the intent, sets up the toolbar, and gives SkillsAdapter the same
 * items list that connect_server later fills. The level "2" request adds one CBSEModel per JSON
 * object. An empty result or a failure is shown through Warning, and Warning's retry callback
 * removes the message and sends the request again.
 */
package cbse_2017;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Implementing Warning.callback lets the warning view call retry when the user asks to reload.
 */
public class SkillsActivity extends AppCompatActivity implements Warning.callback{
    RecyclerView recyclerView;
    TextView no_data;
    ProgressBar progressBar;
    SkillsAdapter adapter;
    /**
     * The adapter holds this same list, so connect_server appends to it and then notifies the
     * adapter.
     */
    ArrayList<CBSEModel> items;
    String batch_id, uid, user_type;
    /**
     * Stays empty here and is passed to the adapter unchanged.
     */
    private String student_id = "";
    private String auth_key;
    private String coscholastic_id;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private FontTypeface typefaces;
    @Override
    protected void attachBaseContext(Context newContext) {
        // Applies the language saved in the session to this activity's resources before any layout
        // or string is loaded.
        super.attachBaseContext(updateBaseContextLocale(newContext));
    }

    private Context updateBaseContextLocale(Context context) {
        // Sets the JVM default locale and chooses the resource update path by API level, as in the
        // popup.
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // On API 24+ a new context is built from the updated configuration, and that returned
        // context is the one used.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Below API 24 the passed context's resources are changed in place and the same context is
        // returned.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private Warning warning;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbsc_skill_recyclerview);
        root = (LinearLayout) findViewById(R.id.root);
        // Warning needs the root layout, so it can only be built after setContentView. The
        // activity is passed as its retry callback.
        warning = new Warning(this,root,this);
        typefaces               = new FontTypeface(this);
        headerTypeface          = typefaces.getHeaderTypeface();
        subheaderTypeface       = typefaces.getSubheaderTypeface();
        descriptionTypeface     = typefaces.getDescriptionTypeface();
        tagTypeface             = typefaces.getTagTypeface();
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.co_scholastic_score);
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        db.close();
        batch_id = getIntent().getStringExtra("batch_id");
        // This is the skill key chosen in the popup; it selects which skill's scores the server
        // returns.
        coscholastic_id = getIntent().getStringExtra("coscholastic_id");
        uid = getIntent().getStringExtra("uid");
        items = new ArrayList<CBSEModel>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The adapter keeps a reference to items, so later additions appear after
        // notifyDataSetChanged.
        adapter = new SkillsAdapter(items, batch_id, uid, this, student_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        connect_server();
    }

    private void connect_server() {
        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response=", response);
                    // The progress bar is hidden on any response, before parsing starts.
                    progressBar.setVisibility(View.GONE);
                    JSONArray result = new JSONArray(response);

                    // An empty array shows the no-data warning with mode 1. The loop below then
                    // adds nothing.
                    if(result.length() == 0)
                    {
                        warning.show(getString(R.string.no_data),getString(R.string.no_data_description),1);
                    }

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json_data = (JSONObject) result.get(i);
                        CBSEModel model = new CBSEModel();
                        // "id" and "name" are required, and a missing one throws into the catch.
                        // "score", "admission_no" and "path" are optional and stay unset when
                        // absent.
                        model.setId(json_data.getString("id"));
                        model.setName(json_data.getString("name"));
                        if (json_data.has("score"))
                            model.setScore(json_data.getString("score"));
                        if (json_data.has("admission_no"))
                            model.setAdmission_no(json_data.getString("admission_no"));
                        if (json_data.has("path"))
                            model.setImage_path(json_data.getString("path"));
                        items.add(model);
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    // Models parsed before the failure stay in items, and the network warning with
                    // mode 2 is shown on top of them.
                    warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);

                    e.printStackTrace();
                }
                // Runs after both a successful parse and a failed one, so any rows already added
                // are displayed.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Uses the same tag as the popup but with level "2", and adds coscholastic_id to
                // ask for per-student scores of that skill.
                params.put("tag", "co_scholastic_skills");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "2");
                params.put("coscholastic_id", coscholastic_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // A fresh request queue is created on every call, including each retry.
        Volley.newRequestQueue(this).add(req);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen and reopens UserHomeActivity with CLEAR_TOP. The
        // FRAGMENT extra carries the modules tab id as a string.
        if (item.getItemId() == R.id.homeMenu) {
            finish();

            Intent home = new Intent(this,UserHomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(home);

            overridePendingTransition(R.anim.in, R.anim.out);
        }
        // Runs for every item, the toolbar up arrow included, so any selection leaves this screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // The warning is removed before re-requesting. items is not cleared, so entries from an
        // earlier partial parse stay and new ones are appended.
        warning.remove();
        connect_server();
    }
}
