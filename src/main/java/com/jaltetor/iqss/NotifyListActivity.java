/*
 * Shows a paged list of sent notifications fetched from the server, and keeps their send progress
 * current while the screen is visible. onStart resets to page 1 and queues a Volley POST through
 * loadFirstPage. parsejson turns each response into NotifyModel items in arrayList, which the
 * pagination adapter displays; each scroll-triggered load-more raises pageNumber and reuses the
 * same request. Ids of items whose is_complete is "0" are handed to ScheduledService, and progress
 * comes back through a local broadcast that MyBroadcastReceiver merges into the list by id. The
 * service is stopped when an item reaches "1" or "2" and in onStop and onDestroy, while
 * pull-to-refresh and retry recreate the activity.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.NotifyPaginationAdapter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.victor.loading.rotate.RotateLoading;

import data.NotifyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.ScheduledService;
import support.Warning;

import utilites.OnLoadMoreListener;
import utilites.OnTaskCompleted;

public class NotifyListActivity extends AppCompatActivity implements OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener, Warning.callback {
    private FrameLayout progress_view,no_date_view_frame;
    private RotateLoading progressBar;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView no_date_view;
    /**
     * Backing list shared with the adapter; it holds parsed items plus, while a later page is
     * loading, a trailing null that onLoadMore adds as its progress item.
     */
    private ArrayList<NotifyModel> arrayList;
    private static final int SINGLE_REQUEST = 125;
    FrameLayout main_view;

    private NotifyPaginationAdapter adapter;
    private Typeface headerTypeface, subheaderTypeface;
    /**
     * 1-based page sent as page_id. It is reset to 1 in onStart and raised by one before each
     * load-more request, so the first scroll-triggered load asks for page 2 and the next for page
     * 3.
     */
    private int pageNumber;
    private String number1;
    /**
     * Last list received by the broadcast receiver; it is only read inside onReceive.
     */
    ArrayList<NotifyModel> newArrayList;
    private MyBroadcastReceiver myReceiver;
    private FloatingActionButton compose,compose1;

    private LinearLayoutManager layoutManager;
    private ModuleFontTypeFace typeFace;
    private LinearLayout root;
    private CardView new_staff_layout;
    private TextView staff_create;
    private Handler handler;
    /**
     * Read once in onCreate: uid goes into the request body and auth_key into its header, so both
     * are set before onStart queues the first request.
     */
    private String uid, auth_key,user_type;
    private ProgressBar loadmore_progress;
    private Warning warning;
    /**
     * Holds the result of the last isNetworkAvailable call; callers use the method's return value.
     */
    private static boolean isNetworkAvailable;

    /**
     * Swaps in a context whose resources use the language stored in SessionManager before any view
     * is inflated, so layouts and getString in this activity resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Also sets the JVM default locale, so Locale-dependent formatting elsewhere in the process
     * follows the same language. The SDK level picks the path: N and above build a new
     * configuration context, while older versions patch the existing resources.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * The configuration is changed and a new context is created from it; the returned context, not
     * the argument, carries the locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The locale is written into the existing Resources configuration in place, and the same
     * context object is returned.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_list);
        root = (LinearLayout) findViewById(R.id.root);
        // Warning is given this activity as its callback; retry() further down is that interface's
        // method here.
        warning = new Warning(NotifyListActivity.this, root, (Warning.callback) this);
        typeFace = new ModuleFontTypeFace(this);
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        SQLiteHandler db = new SQLiteHandler(this);
        // User identity comes from the local database; the handler is closed once uid and
        // user_type have been copied out.
        HashMap<String, String> user_profile = db.getUserDetails();
        uid = user_profile.get("uid");
        user_type=user_profile.get("user_type");
        db.close();
        SharedPreferences sp = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // Defaults to an empty string when no key is stored, and is sent as-is in the
        // Authorization-Key header.
        auth_key = sp.getString("AUTH_KEY", "");
        // Only wires up views; data loading starts in onStart, which runs after onCreate.
        initialize();
    }

    private void initialize() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.notify));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        compose = (FloatingActionButton) findViewById(R.id.fab_compose);
        compose1 = (FloatingActionButton) findViewById(R.id.fab_compose1);
        // Both compose buttons open NotifyScreen with the same marker extra and then finish this
        // screen, so the list is not left on the back stack.
        compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), NotifyScreen.class);
                i.putExtra("NOTIFY_LIST_INTENT", "NOTIFY_LIST_INTENT");
                startActivity(i);
                finish();
            }
        });
        // Same action as compose; the scroll listener below hides and shows only compose, never
        // compose1.
        compose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), NotifyScreen.class);
                i.putExtra("NOTIFY_LIST_INTENT", "NOTIFY_LIST_INTENT");
                startActivity(i);
                finish();
            }
        });
        main_view = (FrameLayout) findViewById(R.id.main_view);
        no_date_view = (TextView) findViewById(R.id.no_date_view);
        no_date_view_frame = (FrameLayout) findViewById(R.id.no_date_view_frame);
        progress_view = (FrameLayout) findViewById(R.id.progress_view);
        progressBar = (RotateLoading) findViewById(R.id.progressBar);
        // The spinner starts before any request is queued; the success and error listeners in
        // loadFirstPage stop it.
        progressBar.start();
        loadmore_progress = (ProgressBar) findViewById(R.id.loadmore_progress);
        listView = (RecyclerView) findViewById(R.id.main_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        // The layout manager is created once here but attached in onStart, together with a new
        // adapter each time the activity starts.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hide the compose button while scrolling down, show it again otherwise
                if (dy > 0) {
                    if (compose.isShown()) {
                        compose.hide(true);
                    }
                } else {
                    if (!compose.isShown()) {
                        compose.show(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reloads from page 1 with an emptied list, so coming back from another screen
        // replaces the earlier pages instead of appending duplicates.
        pageNumber = 1;
        handler = new Handler();
        arrayList.clear();
        // Only queues the request; its listeners use the adapter field, which is assigned just
        // below on this same thread.
        loadFirstPage();
        listView.setLayoutManager(layoutManager);
        adapter = new NotifyPaginationAdapter(NotifyListActivity.this, arrayList, listView);
        listView.setAdapter(adapter);
        Log.e("size", arrayList.size() + "");
        // The load-more listener is attached only if a network was connected at this moment;
        // otherwise scrolling requests no further pages until the next onStart.
        if (isNetworkAvailable(this)) {


            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    //add progress item
                    Log.e("called", "called");
                    arrayList.add(null);

                    // pageNumber is raised before loadFirstPage, and getParams reads it when
                    // Volley builds the body, so this call fetches the next page.
                    pageNumber = pageNumber + 1;
                    // After two seconds the adapter is refreshed whether or not the response has
                    // arrived; the null placeholder itself is removed by parsejson when data comes
                    // back.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemRemoved(arrayList.size());
                            adapter.notifyDataSetChanged();
                        }
                    }, 2000);
                    loadFirstPage();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    private void loadFirstPage() {
        // Every load shows both indicators: the full-screen spinner and the load-more bar at the
        // bottom.
        progressBar.setVisibility(View.VISIBLE);
        loadmore_progress.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A successful response first hides every loading and empty indicator; parsejson
                // may show the empty view again for an empty first page.
                main_view.setVisibility(View.VISIBLE);
                warning.remove();
                no_date_view_frame.setVisibility(View.GONE);
                loadmore_progress.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                progressBar.stop();
                if (response != null) {
                    parsejson(response);
                }
                // Called on both the success and the error path, after any parsing.
                adapter.setLoaded();
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley failure, including a timeout once retries are used up, the list is
                // hidden and Warning shows the no-network message; retry() is the callback that
                // recreates the activity.
                loadmore_progress.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                progressBar.stop();
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
                if (!arrayList.isEmpty()) {
                    listView.setEnabled(true);
                }
                Log.d("volly", "Registration Error: " + error.getMessage());
                main_view.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so the pageNumber current at that moment is
                // sent; for example, after two load-more calls page_id is "3".
                Log.e("Pageid=", pageNumber + "");
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "notify");
                params.put("uid", uid);
                params.put("level", "5");
                params.put("page_id", pageNumber + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Five-second initial timeout with the library's default retry count and backoff
        // multiplier; once those are exhausted the error listener runs.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
// Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Turns a response of the form {"send_list":[...]} into NotifyModel items appended to
     * arrayList, copying each key that is present and leaving absent ones unset, then starts
     * ScheduledService for unfinished ids. A missing send_list or malformed JSON throws
     * JSONException, which hides the spinner and moves on to the service step with any items
     * already added.
     */
    private void parsejson(String response) {
        try {
            Log.e("data", response);
            JSONObject object = new JSONObject(response);
            JSONArray jsonArray = object.getJSONArray("send_list");

            if (jsonArray != null) {

                // An empty list on page 1 means there are no notifications at all, so the
                // empty-state view replaces the list; an empty later page just adds nothing.
                if (jsonArray.length() == 0) {
                    if (pageNumber == 1) {
                        main_view.setVisibility(View.GONE);
                        warning.remove();
                        no_date_view_frame.setVisibility(View.VISIBLE);
                    }
                }

                // Drops the last element, which after a load-more is the null progress item added
                // in onLoadMore; on the first page the list was cleared in onStart, so nothing is
                // removed.
                if (!arrayList.isEmpty()) {
                    arrayList.remove(arrayList.size() - 1);
                    adapter.notifyItemRemoved(arrayList.size());
                }
                Log.e("size", jsonArray.length() + "");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    NotifyModel item = new NotifyModel();
                    if (jsonObject.has("id")) {
                        item.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("user_type")) {
                        item.setUser_type(jsonObject.getString("user_type"));
                    }
                    if (jsonObject.has("filter")) {
                        item.setFilter(jsonObject.getString("filter"));
                    }
                    if (jsonObject.has("course")) {
                        item.setCourse(jsonObject.getString("course"));
                    }
                    if (jsonObject.has("batch")) {
                        item.setBatch(jsonObject.getString("batch"));
                    }
                    if (jsonObject.has("subject")) {
                        item.setSubject(jsonObject.getString("subject"));
                    }
                    if (jsonObject.has("elective_group")) {
                        item.setElective_group(jsonObject.getString("elective_group"));
                    }
                    if (jsonObject.has("elective")) {
                        item.setElective(jsonObject.getString("elective"));
                    }
                    if (jsonObject.has("category")) {
                        item.setCategory(jsonObject.getString("category"));
                    }
                    if (jsonObject.has("department")) {
                        item.setDepartment(jsonObject.getString("department"));
                    }
                    if (jsonObject.has("position")) {
                        item.setPosition(jsonObject.getString("position"));
                    }
                    if (jsonObject.has("grade")) {
                        item.setGrade(jsonObject.getString("grade"));
                    }
                    if (jsonObject.has("staff_type")) {
                        item.setStaff_type(jsonObject.getString("staff_type"));
                    }
                    if (jsonObject.has("message")) {
                        item.setMessage(jsonObject.getString("message"));
                    }
                    if (jsonObject.has("type")) {
                        item.setType(jsonObject.getString("type"));
                    }                    if (jsonObject.has("created_at")) {
                        item.setCreated_at(jsonObject.getString("created_at"));
                    }
                    if (jsonObject.has("created_by")) {
                        item.setCreated_by(jsonObject.getString("created_by"));
                    }
                    if (jsonObject.has("academic_yr")) {
                        item.setAcamedic_year(jsonObject.getString("academic_yr"));
                    }
                    if (jsonObject.has("total_count")) {
                        item.setTotal_count(jsonObject.getString("total_count"));
                    }
                    if (jsonObject.has("send_count")) {
                        item.setSend_count(jsonObject.getString("send_count"));
                    }
                    // The server's is_mail flag is stored through setEmail.
                    if (jsonObject.has("is_mail")) {
                        item.setEmail(jsonObject.getString("is_mail"));
                    }
                    if (jsonObject.has("user_type_id")) {
                        item.setUser_type_id(jsonObject.getString("user_type_id"));
                    }
                    if (jsonObject.has("type_id")) {
                        item.setType_id(jsonObject.getString("type_id"));
                    }
                    if (jsonObject.has("filter_id")) {
                        item.setFilter_id(jsonObject.getString("filter_id"));
                    }
                    if (jsonObject.has("course_id")) {
                        item.setCourse_id(jsonObject.getString("course_id"));
                    }
                    if (jsonObject.has("batch_id")) {
                        item.setBatch_id(jsonObject.getString("batch_id"));
                    }
                    if (jsonObject.has("subject_id")) {
                        item.setSubject_id(jsonObject.getString("subject_id"));
                    }
                    if (jsonObject.has("elective_group_id")) {
                        item.setElective_group_id(jsonObject.getString("elective_group_id"));
                    }
                    if (jsonObject.has("elective_id")) {
                        item.setElective_id(jsonObject.getString("elective_id"));
                    }
                    if (jsonObject.has("category_id")) {
                        item.setCategory_id(jsonObject.getString("category_id"));
                    }
                    if (jsonObject.has("department_id")) {
                        item.setDepartment_id(jsonObject.getString("department_id"));
                    }
                    if (jsonObject.has("position_id")) {
                        item.setPosition_id(jsonObject.getString("position_id"));
                    }
                    if (jsonObject.has("grade_id")) {
                        item.setGrade_id(jsonObject.getString("grade_id"));
                    }
                    if (jsonObject.has("staff_type_id")) {
                        item.setStaff_type_id(jsonObject.getString("staff_type_id"));
                    }
                    if (jsonObject.has("is_complete")) {
                        item.setIs_complete(jsonObject.getString("is_complete"));

                        // Values "1" and "2" both stop ScheduledService, while any other value,
                        // including "0", leaves it running; stopService on a service that is not
                        // running has no effect.
                        if (jsonObject.getString("is_complete").equals("1")) {
                            try {
                                stopService(new Intent(this,
                                        ScheduledService.class));
                            } catch (Exception e) {
                                Log.e("Exception2", e.toString());
                            }
                        } else if (jsonObject.getString("is_complete").equals("2")) {
                            try {
                                stopService(new Intent(this,
                                        ScheduledService.class));
                            } catch (Exception e) {
                                Log.e("Exception2", e.toString());
                            }
                        }
                    }

                    // Items are appended in server order, and the adapter is refreshed after each
                    // append.
                    arrayList.add(item);
                    adapter.notifyDataSetChanged();
                }

            }

        } catch (JSONException e) {
            progress_view.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBar.stop();
            e.printStackTrace();
        }
        // Collects ids of items still at is_complete "0" across all loaded pages, not just this
        // response. For example, ids 4, 5 and 7 with states "0", "1" and "0" give ["4","7"], which
        // is passed as the SELECTED_IDS string extra.
        if (!arrayList.isEmpty()) {
            try {
                JSONArray RULE_ARRAY=new JSONArray();
                for (NotifyModel user : arrayList) {
                    if(user.getIs_complete()!=null){
                        if(user.getIs_complete().equals("0")){
                            RULE_ARRAY.put(user.getId());
                        }
                    }
                }
                // Runs after the per-item stops, so when any loaded item is still "0" the service
                // is started again with the full pending set; if none are, it stays stopped.
                if(RULE_ARRAY.length()!=0){
                    Intent service=new Intent(this,ScheduledService.class);
                    Log.e("array",RULE_ARRAY.toString());
                    service.putExtra("SELECTED_IDS",RULE_ARRAY.toString() );
                    startService(service);
                }

            } catch (Exception e) {
                Log.e("Exception3", e.toString());
            }
        }
        // Ends the pull-to-refresh indicator on every path through parsing, including the JSON
        // error path.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends a response obtained elsewhere through the same parsing as the Volley success path,
     * without changing the loading views.
     */
    @Override
    public void onTaskCompleted(String response) {
        parsejson(response);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item clears the activities above UserHomeActivity and passes the modules tab id
        // as a string extra; any other item, including the up arrow, just closes this screen.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the transition override then replaces the default
        // exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.in, R.anim.out);
        finish();
    }

    /**
     * Pull-to-refresh recreates the activity from its own intent instead of reloading in place, so
     * the new instance starts again from page 1 through onStart.
     */
    @Override
    public void onRefresh() {
        listView.setEnabled(false);
        loadmore_progress.setVisibility(View.GONE);

        finish();
        startActivity(getIntent());
    }


    /**
     * Implements the Warning callback; like onRefresh, it shows the list area again and restarts
     * the activity with the same intent.
     */
    @Override
    public void retry() {
        Log.e("retry", "retry 1");
        loadmore_progress.setVisibility(View.GONE);

        main_view.setVisibility(View.VISIBLE);
        warning.remove();

        finish();
        startActivity(getIntent());
        Log.e("retry", "retry 2");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume for the local "YourAction" broadcast and
        // removed in onPause, so progress updates are applied only while the screen is in the
        // foreground.
        myReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("YourAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (myReceiver != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);

        }
        // Nulled after unregistering, so the null check skips unregistering if onPause runs
        // without a matching onResume.
        myReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("called", "onDestroy called");
        // Stops the service again on destruction; if it was already stopped in onStop this has no
        // effect.
        try {
            stopService(new Intent(this,
                    ScheduledService.class));
        } catch (Exception e) {
            Log.e("Exception2", e.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("called", "onStop called");
        // The service is stopped each time the activity leaves the screen; the reload in the next
        // onStart lets parsejson start it again for pending ids.
        try {
            stopService(new Intent(this,
                    ScheduledService.class));
        } catch (Exception e) {
            Log.e("Exception2", e.toString());
        }
    }

    /**
     * Merges progress sent by local broadcast into the displayed items. The intent carries a
     * Bundle under "extra" that holds a serializable NotifyModel list under "COUNT_ARRAY".
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retrieve data of Intent
            try {
                Bundle intentExtras = intent.getBundleExtra("extra");

                newArrayList = (ArrayList<NotifyModel>) intentExtras.getSerializable("COUNT_ARRAY");
                if (newArrayList != null) {
                    if (arrayList != null) {
                        // Nothing is merged when either list is empty, so updates that arrive
                        // before the first page has loaded are dropped.
                        if (!newArrayList.isEmpty() && !arrayList.isEmpty()) {


                            // Each incoming item is checked against every loaded item by id, with
                            // items lacking an id skipped. A match gets total_count, send_count
                            // and is_complete copied while its other fields keep their parsed
                            // values; for example, an update for id "7" with send_count "30"
                            // changes only those three values on loaded item 7.
                            for (int i = 0; i < newArrayList.size(); i++) {
                                NotifyModel newItem = newArrayList.get(i);
                                for (int j = 0; j < arrayList.size(); j++) {
                                    NotifyModel notifyModel = arrayList.get(j);
                                    if (newItem.getId() != null && notifyModel.getId() != null) {
                                        if (newItem.getId().equals(notifyModel.getId())) {


                                            notifyModel.setTotal_count(newItem.getTotal_count());
                                            notifyModel.setSend_count(newItem.getSend_count());
                                            notifyModel.setIs_complete(newItem.getIs_complete());

                                            // A match that reaches "1" or "2" stops the service,
                                            // as parsejson does, even if other loaded items are
                                            // still pending.
                                            if (newItem.getIs_complete().equals("1")) {
                                                try {
                                                    stopService(new Intent(NotifyListActivity.this,
                                                            ScheduledService.class));
                                                } catch (Exception e) {
                                                    Log.e("Exception2", e.toString());
                                                }
                                            } else if (newItem.getIs_complete().equals("2")) {
                                                try {
                                                    stopService(new Intent(NotifyListActivity.this,
                                                            ScheduledService.class));
                                                } catch (Exception e) {
                                                    Log.e("Exception2", e.toString());
                                                }
                                            }
                                        }
                                    }
                                }


                            }
                            // One refresh after all matches are merged, rather than one per
                            // changed item.
                            adapter.notifyDataSetChanged();

                        }
                    }
                }

            } catch (Exception e) {
                // Any exception, such as a missing "extra" bundle, is logged and the rest of the
                // merge is skipped; items already updated keep their new values.
                Log.e("Exception1", e.toString());
            }

        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state, and false when the service is unavailable or no network is connected; the result is
     * also stored in the static field.
     */
    public static boolean isNetworkAvailable(Context context) {
        isNetworkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    isNetworkAvailable = true;
                    return true;
                }
            }
        }
        return false;
    }
}
