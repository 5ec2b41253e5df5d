/*
 * Fetches a student's co-scholastic skill names and scores with one POST to the shared API
 * endpoint, then lists them through ParentSkillsAdapter. Before the activity is built,
 * attachBaseContext wraps the context in the language stored in the session, so every string
 * resolves in that language. onCreate reads the auth key from shared preferences and the batch,
 * student and uid from the launching Intent. It then gives the RecyclerView an adapter over the
 * items list and calls connect_server. The response listener parses rows into that same list and
 * notifies the adapter. Failures show a Warning, whose retry callback removes it and sends the
 * request again.
 */
package cbse_2017;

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

public class ParentSkillsActivity extends AppCompatActivity implements Warning.callback {

    RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so the response handler adds rows to it in place
     * instead of replacing it, and a notifyDataSetChanged is enough for them to appear.
     */
    ArrayList<CBSEModel> items;
    ParentSkillsAdapter adapter;
    /**
     * uid and batch_id come from the Intent in onCreate and are used both as POST parameters and
     * as constructor arguments to the adapter.
     */
    String uid, user_type, batch_id;
    TextView no_data;
    ProgressBar progressBar;
    private LinearLayout root;
    private Warning warning;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface,
            tagTypeface;
    private String auth_key;
    /**
     * The empty default for student_id is overwritten in onCreate by getStringExtra, which returns
     * null when the launching Intent has no such extra.
     */
    private String coscholastic_id, student_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here makes every
        // resource lookup of this activity, including the toolbar title, use the session language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code and also makes it the JVM default, so
     * Locale-dependent formatting follows it. A code such as "hi" becomes new Locale("hi") and
     * then goes to the branch for the running API level.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // On API 24 (N) and later, a separate configuration context is returned. Older versions
        // take the legacy path, which changes the existing Resources and returns the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The activity is attached to the Context that createConfigurationContext returns, which
        // carries the new locale. The caller's context object is not the one used.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // On the legacy path, updateConfiguration pushes the changed locale into the Resources
        // object itself, so lookups through the unchanged context see the new language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the root, toolbar, recyclerview and progressBar ids that are
        // looked up below.
        setContentView(R.layout.cbsc_skill_recyclerview);

        root = (LinearLayout) findViewById(R.id.root);
        // The Warning draws inside root and calls back into this activity's retry when the user
        // asks to try again.
        warning = new Warning(this, root, this);

        //***************FONT CUSTOMIZATION **********************
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SharedPreferences pref = getSharedPreferences("SHARE_KEY", 0);
        // When no key has been saved, this is an empty string; it is sent as the Authorization-Key
        // header on every request.
        auth_key = pref.getString("AUTH_KEY", "");

        /**************TOOL BAR******************/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.co_scholastic_score));
        //*************************************************

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user_type_map = db.getUserDetails();
        user_type = user_type_map.get("user_type");
        // The user type is read once from the local database, and the handler is closed straight
        // after.
        db.close();

        // These three extras go unchanged into the adapter and into getParams below.
        batch_id = getIntent().getStringExtra("batch_id");
        student_id = getIntent().getStringExtra("student_id");
        uid = getIntent().getStringExtra("uid");

        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The adapter gets the live items list plus the ids; at this point the list is still
        // empty.
        adapter = new ParentSkillsAdapter(items, batch_id, uid, this, student_id);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


        // The request starts as soon as the view is built. progressBar is hidden in every listener
        // path, whether success, parse failure or network error.
        connect_server();
    }

    private void connect_server() {

        // Volley delivers both listeners on the main thread, so they may touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Response=", response);
                            progressBar.setVisibility(View.GONE);

                            // The body must be a top-level JSON array. An object or malformed text
                            // throws, and the catch block below turns that into the network
                            // warning.
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty array shows the no-data warning, but execution still falls
                            // through to notifyDataSetChanged with nothing added.
                            if (jsonArray.length() == 0) {
                                warning.show(getString(R.string.no_data), getString(R.string.no_data_description),
                                        1); // 1->no_data 2-> No_network
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is cast to JSONObject; a non-object element throws
                                // ClassCastException, which the catch of Exception handles.
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                CBSEModel mod = new CBSEModel();

                                // A row without "name" or "score" is still added, with that field
                                // left unset on the model.
                                if (obj.has("name")) {
                                    mod.setName(obj.getString("name"));
                                }
                                if (obj.has("score")) {
                                    mod.setScore(obj.getString("score"));
                                }

                                items.add(mod);
                            }
                        } catch (Exception ex) {
                            // Any failure while parsing is reported as a lost connection (code 2).
                            // Rows added before the failing element stay in the list.
                            progressBar.setVisibility(View.GONE);
                            warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description),
                                    2); // 1->no_data 2-> No_internet
                            ex.printStackTrace();
                        }
                        // notifyDataSetChanged runs after both the success path and the catch, so
                        // rows parsed before a failure are still displayed.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport-level failures from Volley end up here. They hide the spinner
                        // and show the same network warning as a parse failure.
                        progressBar.setVisibility(View.GONE);
                        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description),
                                2); // 1->no_data 2-> No_internet
                    }
                }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "co_scholastic_skills");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("student_id", student_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Each call builds a new Volley request queue from this activity's context.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item finishes this screen and reopens UserHomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent in = new Intent(ParentSkillsActivity.this, UserHomeActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The FRAGMENT extra carries the resource id of tab_modules converted to a decimal
            // string.
            in.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(in);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        // onBackPressed runs for every selected item, including the toolbar's up arrow, which
        // closes this screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // The current warning is removed before the request is sent again, so a second failure can
        // show a fresh one. New rows are appended to items.
        warning.remove();
        connect_server();
    }
}
