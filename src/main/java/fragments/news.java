/*
 * Shows a list of news posts fetched from the server, with pull-to-refresh, a floating menu to
 * compose or publish posts, and a retry banner when a request fails. Before anything is inflated,
 * the base context is rewrapped with the session's saved language. onCreate reads the stored user,
 * keys and extras and binds the views. onStart then wires listeners and builds the list and
 * adapter before it posts the request, because the request reads the user map and the list that
 * listenser creates. Parsed responses become FeedItem objects appended to the list behind the
 * adapter, and both back and the toolbar home button return to the home activity.
 */
package fragments;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.FeedItem;
import adapter.news_adapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.add_news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

import utilites.publish_news;

/**
 * Implements the swipe refresh callback and the Warning retry callback, and both of them end in
 * connect_to_server.
 */
public class news extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Warning.callback {
    private ImageView empty;
    private SQLiteHandler db;
    private Dialog dialog;
    private Typeface subheaderTypeface;
    private FontTypeface typefaces;
    /**
     * uid and user_type are read once in onCreate; SUPER_ID and auth_key come from private shared
     * preferences and are empty strings when never saved.
     */
    private String uid, user_type, auth_key, SUPER_ID;

    //warning for network error
    private Warning warning;
    private TextView warning_message;
    private LinearLayout root;
    //progress bar
    private ProgressBar progressBar;
    /*-------------Universal-------------*/
    private String INTENT_STUDENT_MODULE;
    /*------------Common-----------------*/
    // List view
    private ListView listView;
    private news_adapter listAdapter;
    /**
     * Backing list shared with listAdapter; it is replaced in listenser on every onStart and
     * cleared before each fetch, and the adapter is notified after each change.
     */
    private List<FeedItem> feedItems;
    /**
     * Holds the created_by value of the last parsed item and stays empty when a response has no
     * items.
     */
    private String created_by = "";
    /**
     * User details loaded in listenser; the request parameters read uid from this map rather than
     * from the uid field.
     */
    private HashMap<String, String> user;
    private SwipeRefreshLayout swipeRefreshLayout;
    //Floating Action Menu
    private FloatingActionMenu menu;
    /**
     * Menus whose buttons are revealed one after another, with staggered delays, in listenser.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    private FloatingActionButton publish, compose;
    /**
     * Handler for delayed UI work, created on the thread that constructs the activity.
     */
    private Handler mUiHandler = new Handler();
    private TextView txt_empty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before onCreate runs, makes layouts and strings resolve in
        // the saved language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // Locale.setDefault also changes the process-wide default, so anything formatted with
        // Locale.getDefault follows the session language too.
        String language = new SessionManager(context).get_language(); // saved language of the session
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // On API 24 and later a new configuration context is returned; older releases update the
        // existing resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext returns a new context, and that one is passed on instead of
        // the original.
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Writes into the shared Configuration and pushes it to Resources, so every user of these
        // resources sees the new locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        SQLiteHandler handler = new SQLiteHandler(this);
        HashMap<String, String> user = handler.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        handler.close();
        // SUPER_ID defaults to an empty string, which matches neither case that shows the compose
        // menu in listenser.
        SUPER_ID = getSharedPreferences("SUPER_MODE", MODE_PRIVATE).getString("SUPER_ID", "");
        typefaces = new FontTypeface(this);
        subheaderTypeface = typefaces.getSubheaderTypeface();

        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras may be absent, in which case this field stays null.
            INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
        }
        // Views must be bound here because onStart uses swipeRefreshLayout, listView and menu.
        intili();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listenser must run first, because it creates feedItems, the adapter and the user map
        // that connect_to_server and its parameters read. Since this runs on every onStart, the
        // list reloads whenever the activity comes back into view.
        listenser();
        connect_to_server();
    }


    /**
     * Expects an object with a news array whose entries carry id, title, created_by, text and
     * date, and turns each entry into a FeedItem appended to feedItems. An empty array hides the
     * list and shows the no-news warning. A missing key or malformed JSON stops parsing at that
     * entry, keeps the items already added, hides the progress bar and shows a short error toast.
     */
    void parsejson(String response) {
        Log.e("news", response);
        JSONObject arraydata;
        try {
            arraydata = new JSONObject(response);
            JSONArray map = arraydata.getJSONArray("news");
            if (map.length() == 0) {
                swipeRefreshLayout.setVisibility(View.GONE);
                warning.show(getResources().getString(R.string.no_news_published), getString(R.string.no_data_description), 1);
            }
            for (int i = 0; i < map.length(); i++) {
                JSONObject news = (JSONObject) map.get(i);
                FeedItem items = new FeedItem();
                items.setId(news.getInt("id"));
                items.setName(news.getString("title"));
                items.setCreatedBy(news.getString("created_by"));
                created_by = news.getString("created_by");
                items.setStatus(news.getString("text"));
                items.setTimeStamp(news.getString("date"));
                feedItems.add(items);
            }
            // The adapter is notified once, after the whole batch has been added.
            listAdapter.notifyDataSetChanged();


        } catch (JSONException e) {

            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // This runs after both success and parse failure, so the pull-to-refresh spinner always
        // stops.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        connect_to_server();
    }

    /**
     * Clears the current list, shows the progress bar and posts the news request. The list view
     * stays disabled until a response or error arrives, so taps cannot reach rows that are being
     * replaced.
     */
    void connect_to_server() {

        swipeRefreshLayout.setVisibility(View.VISIBLE);

        try {
            // Only a non-empty list is cleared, and the adapter is told at once so the old rows
            // vanish before the response arrives.
            if (!feedItems.isEmpty()) {
                listView.setEnabled(false);

                feedItems.clear();
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Restores the list and hides the spinner before parsing, because parsejson may
                // hide the list again for an empty result.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                listView.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (response != null)
                    parsejson(response);
                Log.e("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEnabled(true);
                swipeRefreshLayout.setVisibility(View.GONE);

                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                String uid = user.get("uid");
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "news");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The value saved under AUTH_KEY is sent as a header, and an unset preference
                // sends an empty string.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Each attempt times out after 5000 ms; the retry count and backoff multiplier use
        // Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /*---------------Variable Intialization------------------------*/
    void intili() {
        // Binds the views and the toolbar; the Warning is attached to root and reports retry back
        // to this activity.
        root = findViewById(R.id.root);
        warning = new Warning(this, root, this);
        listView = findViewById(R.id.newslist);
        empty = findViewById(R.id.nomessage);
        txt_empty = findViewById(R.id.txtnomessage);
        txt_empty.setTypeface(subheaderTypeface);
        progressBar = findViewById(R.id.progressBar);
        menu = findViewById(R.id.menu);
        publish = findViewById(R.id.publish);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        // The support action bar exists only after setSupportActionBar, so the title and up arrow
        // are set after this call.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /*---------------------------Listener---------------------------*/
    void listenser() {
        swipeRefreshLayout.setOnRefreshListener(this);
        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();

        compose = findViewById(R.id.compose);
        // The menu is shown when user_type is "4" or SUPER_ID is "0"; the user map must contain
        // user_type, or equals throws.
        if ((user.get("user_type").equals("4")) || (SUPER_ID.equals("0")))

        {

            menu.setVisibility(View.VISIBLE);

        }

        compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), add_news.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), publish_news.class);
                startActivity(intent);
            }
        });

        // A fresh list and adapter are built on each onStart and replace any earlier ones.
        feedItems = new ArrayList<>();
        listAdapter = new news_adapter(this, feedItems);
        listView.setAdapter(listAdapter);
        // The button is hidden without animation and then shown with animation after a delay,
        // which gives a reveal effect.
        menu.hideMenuButton(false);
        menu.setClosedOnTouchOutside(true);
        menus.add(menu);
        // The first menu appears after 400 ms and each later one 150 ms after the one before, so a
        // second menu would appear at 550 ms.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        // click event for list items (no action)
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    /*---------------------------Functions---------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, the up arrow included, opens the home activity on its modules tab, and
        // CLEAR_TOP removes activities stacked above an existing home instance.
        Intent intent = new Intent(this, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("help", "help");
        // The tab id is passed as the string form of its resource number.
        intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("help", "help");
        intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
        // super.onBackPressed finishes this activity after the home activity has been started.
        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Removes the warning and shows progress before refetching; connect_to_server makes the
        // list visible again.
        warning.remove();
        progressBar.setVisibility(View.VISIBLE);
        connect_to_server();
    }
}
