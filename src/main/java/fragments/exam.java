/*
 * Lists the exams for a user id passed in the launching intent. onCreate reads that id, intilise
 * binds the views and toolbar, configure creates the database handler, item list and adapter and
 * registers pull-to-refresh, then connect_server posts an "exams" request through the app-wide
 * Volley queue. parsejson appends one FeedItem per exam to feedItems, which the adapter displays,
 * and shows the empty image and text when the server returns no exams. configure must run before
 * connect_server because the request and its reply use feedItems, listAdapter and db.
 */
package fragments;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.FeedItem;
import adapter.exam_adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener, so a swipe reloads the list.
 */
public class exam extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    private List<FeedItem> feedItems;
    private exam_adapter listAdapter;
    private String uid;
    private SQLiteHandler db;
    private ProgressBar progressBar;
    private ImageView empty;
    private TextView txt_empty;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Same locale wrapping as the events screen: resources load in the language stored in the
     * session.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    private Context updateBaseContextLocale(Context context) {
        SessionManager session = new SessionManager(context);
        String language =  session.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam);
        Bundle bundle = getIntent().getExtras();
        // The user id comes from the intent's "uid" extra and is sent with every exams request.
        uid=bundle.getString("uid").toString();
        intilise();
        configure();
        connect_server();
    }
    /**
     * Binds the list, empty-state views, progress bar and refresh layout, and sets up the toolbar
     * with an up arrow.
     */
    private void intilise(){
        listView = (ListView) findViewById(R.id.examlist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.exam));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Maps each exam's title to the item's name, its date to status and its subject to the
     * timestamp field; for example {"title":"Algebra","subject":"Maths"} gives name "Algebra" and
     * timestamp "Maths".
     */
    void parsejson(String response) {
        Log.d("news", response);

        try {

            JSONObject jObj = new JSONObject(response);
            JSONArray news = jObj.getJSONArray("exams");
            // An empty array shows the empty image and text; the loop then adds nothing.
            if (news.length() == 0) {
                Log.e("emty","ok");
                empty.setVisibility(View.VISIBLE);
                txt_empty.setVisibility(View.VISIBLE);

            }
            for (int i = 0; i < news.length(); i++) {

                JSONObject record1 = (JSONObject) news.get(i);
                FeedItem item = new FeedItem();
                item.setName(record1.getString("title"));
                item.setStatus(record1.getString("date"));
                item.setTimeStamp(record1.getString("subject"));
                feedItems.add(item);
            }
            // One notify after all items are appended, so the list redraws once per reply.
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Hides the progress bar on a malformed reply as well; items added before the failing
            // record stay in the list.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    void connect_server() {
        try {
            // Clears old items and disables the list while a reload is pending; any exception
            // here, such as feedItems not yet existing, is ignored.
            if (!feedItems.isEmpty()) {
                listView.setEnabled(false);
                feedItems.clear();
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {


            public void onResponse(String response) {
                // The progress bar is hidden as soon as a reply arrives, before parsing.
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    parsejson(response);
                }

                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed request shows a toast and leaves the list as it was after clearing.
                Toast.makeText(getApplicationContext(), "No Network Connection", Toast.LENGTH_SHORT).show();

                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                db.getUserDetails();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "exams");
                return params;
            }
        };
        // Uses the application-wide request queue rather than a per-screen one.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onRefresh() {
        connect_server();
        refreshLayout.setRefreshing(false);
        listView.setEnabled(true);
    }
    /**
     * Creates the handler, the shared item list and its adapter; parsejson and connect_server both
     * rely on these fields.
     */
    void configure() {
        db = new SQLiteHandler(getApplicationContext());
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new exam_adapter(this, feedItems);
        listView.setAdapter(listAdapter);
        refreshLayout.setOnRefreshListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the default back behaviour, which finishes this activity.
        super.onBackPressed();
    }
}
