/*
 * Shows a paged list of request records (id, requester, role, date, reason, status) fetched by
 * POST from a server, with counters, swipe-to-refresh and load-more paging. onStart resets to page
 * 1, calls loadFirstPage and attaches the pagination adapter. The adapter's load-more callback
 * adds a null placeholder row, raises pageNumber and calls loadFirstPage again, whose getParams
 * reads pageNumber when the request is sent. parsejson turns the "requests" array into
 * CardPinModel rows and copies the "headers" counts and the new-button flag into the views.
 * onResume applies an update left in the "HALLOW" preferences and restarts the screen when
 * "TERMINATOR" holds a close flag.
 */
package ixlevia;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.victor.loading.rotate.RotateLoading;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilites.OnLoadMoreListener;
import utilites.OnTaskCompleted;

public class CardPinListing extends AppCompatActivity implements OnTaskCompleted,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView listView;
    /**
     * Holds the rows shown by the adapter, which onStart builds around this same list, so changes
     * here appear after a notify call. A null entry at the end marks a page request in flight.
     */
    private ArrayList<CardPinModel> arrayList;
    private boolean show_new_button=false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page sent as page_id. It is reset to 1 in initialize and onStart, raised in
     * onLoadMore and lowered on a failed request that left a placeholder. parsejson uses it to
     * choose between replacing and appending rows.
     */
    private int pageNumber;
    private CardPinPaginationAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Header counts, kept as the strings the server sent.
     */
    private String total_number="";
    private String approved_number="";
    private String declined_number="";
    private String pending_number="";
    private TextView total_view,approved_view,declined_view,pending_view;
    /**
     * Read from the local user table in onCreate. initialize calls equals on user_type, so it must
     * be set before initialize runs.
     */
    private String uid;
    private String user_type;
    LinearLayout admin_layout;
    private Handler handler;
    /**
     * Sent as the Authorization-Key header on every request; empty string when nothing was stored
     * under AUTH_KEY.
     */
    private String auth_key;
    private Toolbar toolbar;
    private FrameLayout progress_view;
    private RotateLoading progressBar;
    private ProgressBar progress;
    TextView no_resultTextView;
    private FloatingActionButton createFloatButton;
    /**
     * Runs before onCreate, so every resource the activity loads already uses the session's
     * language.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code and makes it the default. On API N and later a
     * new configuration context is returned; on older versions the shared Resources are updated in
     * place and the same context comes back.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager=new SessionManager(context);
        String language = sessionManager.get_language();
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
        // The returned context carries the new locale; the caller passes it on to
        // super.attachBaseContext.
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Older API path: the configuration is changed and written back through
        // updateConfiguration.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_pint_listing);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.ixlevia));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user row is read once and the handler closed straight away; only uid and user_type
        // are kept.
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type=user.get("user_type");
        db.close();
        no_resultTextView=(TextView)findViewById(R.id.no_resultTextView);
        auth_key = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        // Must come after uid and user_type are loaded, because initialize branches on user_type.
        initialize();
    }
    private void initialize() {
        pageNumber=1;
        handler=new Handler();
        progress_view=(FrameLayout)findViewById(R.id. progress_view);
        progressBar=(RotateLoading) findViewById(R.id.progressBar);

        admin_layout=(LinearLayout)findViewById(R.id.admin_layout);
        total_view=(TextView)findViewById(R.id.total_view);
        pending_view=(TextView)findViewById(R.id.pending_view);
        declined_view=(TextView)findViewById(R.id.declined_view);
        approved_view=(TextView)findViewById(R.id.approved_view);
        // The full-screen spinner runs until the first response or a JSON error stops it.
        progressBar.start();
        progress=(ProgressBar)findViewById(R.id.loadmore_progress);
        listView=(RecyclerView)findViewById(R.id.main_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        arrayList=new ArrayList<>();
        createFloatButton = (FloatingActionButton) findViewById(R.id.fab_compose);
        // User types "4" and "6" see the counter panel and lose the create button; all others see
        // no counters. parsejson can later change the button's visibility from show_new_btn.
        if(user_type.equals("4")||user_type.equals("6"))
        {

            createFloatButton.setVisibility(View.GONE);
            admin_layout.setVisibility(View.VISIBLE);
        }else{

            admin_layout.setVisibility(View.GONE);
        }
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list scrolled toward later rows, so the button hides;
                // any other dy, including 0, shows it again.
                if(dy > 0 ){
                    if(createFloatButton.isShown())
                        createFloatButton.hide(true);
                } else {
                    if(!createFloatButton.isShown())
                        createFloatButton.show(true);
                }
            }
        });
        createFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the compose screen. Returning from it runs onStart again, which reloads
                // page 1.
                Intent i = new Intent(getApplicationContext(), CardPinDialog.class);
                startActivity(i);
            }
        });
        layoutManager=new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the list is always refetched from page
        // 1. Volley delivers the response on the main thread after onStart returns, so the adapter
        // exists by the time parsejson uses it.
        pageNumber=1;
        loadFirstPage();
        adapter = new CardPinPaginationAdapter(this,arrayList, listView);
        listView.setAdapter(adapter);
        Log.e("size",""+arrayList.size());
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("called","called");
                // A null last row means a page is still loading. Returning here after resetting
                // the adapter's loading flag keeps placeholders from stacking and pages from being
                // skipped.
                if(!arrayList.isEmpty() && arrayList.get(arrayList.size()-1)==null)
                {
                    adapter.setLoaded();
                    return;
                }
                // null entry acts as the loading placeholder row
                arrayList.add(null);
                adapter.setLoaded();
                // Raised before the request is built, so getParams sends the next page. From page
                // 1 the request carries page_id "2".
                pageNumber++;

                // Two seconds later the adapter is refreshed and its loading flag reset, whether
                // or not the response has come back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRemoved(arrayList.size());
                        adapter.setLoaded();
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
                // parsejson later drops the placeholder row before appending the new page's rows.
                loadFirstPage();
                adapter.setLoaded();
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // "HALLOW" carries a result left by another screen. When a reason is present, its
        // position, id and reason go to adapter.setData. The file is then cleared in every case,
        // so each result is applied once.
        SharedPreferences log_reason = getSharedPreferences("HALLOW", Context.MODE_PRIVATE);
        String reason_check=log_reason.getString("reason",null);
        if(reason_check!=null)
        {
            String pos=log_reason.getString("selected_position",null);
            String id=log_reason.getString("selected_id",null);
            String approval_value=log_reason.getString("reason",null);
            adapter.setData(pos,id,approval_value);
        }
        SharedPreferences.Editor editor = log_reason.edit();
        editor.clear();
        editor.commit();

        // Any non-null CLOSE_INTENT relaunches this activity with its own intent. Clearing
        // afterward makes the restart happen once; finish only schedules the teardown, so these
        // lines still run.
        SharedPreferences close_page = getSharedPreferences("TERMINATOR", Context.MODE_PRIVATE);
        String close_reason=close_page.getString("CLOSE_INTENT",null);
        if(close_reason!=null)
        {

            finish();
            startActivity(getIntent());

        }
        SharedPreferences.Editor close_editor = close_page.edit();
        close_editor.clear();
        close_editor.commit();
    }

    private void loadFirstPage() {
        // The small load-more bar; onResponse and the error listener both hide it again.
        progress.setVisibility(View.VISIBLE);
        StringRequest request=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success every progress indicator and the no-result text are hidden before
                // parsing, so an empty first page can show that text again.
                no_resultTextView.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                progressBar.stop();
                Log.e("volly",response);
                if (response!=null) {
                    parsejson(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, if the last row is the placeholder it is removed and pageNumber
                // rolled back, so the next load-more asks for the same page again. A failed page 2
                // leaves pageNumber at 1 and no placeholder.
                progress_view.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                progressBar.stop();
                swipeRefreshLayout.setRefreshing(false);
                if(!arrayList.isEmpty() && arrayList.get(arrayList.size()-1)==null)
                {
                    arrayList.remove(arrayList.size()-1);
                    pageNumber--;
                    adapter.notifyItemRemoved(arrayList.size());
                }
                if(!arrayList.isEmpty())
                {
                    listView.setEnabled(true);
                }
                Log.e("volly", "Registration Error: " + error.getMessage());
                // The same no-network message is shown for whatever error Volley delivers here.
                Toast.makeText(getApplicationContext(),getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Log.e("Pageid=",""+pageNumber);
                // Form fields for the POST body: tag and level are fixed, and page_id is read from
                // pageNumber when Volley builds the body.
                Map<String,String>objectobject=new HashMap<>();
                objectobject.put("tag","card_pin");
                objectobject.put("uid",uid);
                objectobject.put("level","1");
                objectobject.put("page_id",""+pageNumber);
                return objectobject;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // 5000 ms timeout, one retry and backoff multiplier 1. Volley grows the timeout by timeout
        // × multiplier, so the retry waits 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1f));
        appcontroller.getInstance().addToRequestQueue(request);

    }
    private void parsejson(String js)
    {
        try {
            Log.e("response_data",js);
            if (js != null) {
                JSONObject jsonobj = new JSONObject(js);
                if(jsonobj.has("requests")){

                    // "requests" is read as a string and parsed again into an array; the key may
                    // be absent, in which case the rows stay untouched.
                    JSONArray arr=new JSONArray(jsonobj.getString("requests"));


                    // Only an empty first page shows the no-result text; an empty later page just
                    // loses its placeholder.
                    if(arr.length()==0&&pageNumber==1)
                    {
                        no_resultTextView.setVisibility(View.VISIBLE);
                        no_resultTextView.setText(getResources().getString(R.string.no_complaints));
                    }
                    // On later pages the last row is taken to be the placeholder and removed. Page
                    // 1 replaces the whole list, so a reload from onStart does not duplicate rows.
                    if (pageNumber > 1) {
                        if (arrayList.isEmpty() == false) {
                            arrayList.remove(arrayList.size() - 1);
                            adapter.notifyItemRemoved(arrayList.size());
                        }
                    } else {

                        if (arrayList.isEmpty() == false) {
                            arrayList.clear();
                        }
                    }
                    Log.e("size",""+arr.length());
                    for(int i=0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        CardPinModel mObj=new CardPinModel();
                        // id is required: getString throws JSONException when it is missing, which
                        // skips the rest of the rows and the headers. The other fields are
                        // optional and stay at the model's defaults.
                        mObj.setId(obj.getString("id"));
                        if (obj.has("requested_by")) {
                            mObj.setRequested_by(obj.getString("requested_by"));
                        }

                        if (obj.has("role")) {
                            mObj.setRole(obj.getString("role"));
                        }
                        if (obj.has("requested_date")) {
                            mObj.setRequested_date(obj.getString("requested_date"));
                        }
                        if (obj.has("reason")) {
                            mObj.setReason(obj.getString("reason"));
                        }

                        if (obj.has("status")) {
                            mObj.setStatus(obj.getString("status"));
                        }
                        if (obj.has("status_value")) {
                            mObj.setStatus_value(obj.getString("status_value"));
                        }

                        arrayList.add(mObj);
                    }
                    // parsejson can also be reached through onTaskCompleted, so the adapter is
                    // checked before notifying.
                    if(adapter!=null)
                    {
                        adapter.notifyDataSetChanged();
                    }

                }
                if(jsonobj.has("headers")) {
                    JSONObject obj = jsonobj.getJSONObject("headers");
                    if (obj.has("show_new_btn")) {
                        // The server's flag overrides the visibility chosen in initialize, so
                        // types "4" and "6" can get the button back.
                        show_new_button = obj.getBoolean("show_new_btn");
                        if(show_new_button){
                            createFloatButton.setVisibility(View.VISIBLE);
                        }else{
                            Log.e("show_new_btn","false");
                            createFloatButton.setVisibility(View.GONE);
                        }
                    }
                    // Each count updates its view only when its key is present; otherwise the view
                    // keeps its previous text.
                    if (obj.has("total")) {
                        total_number = obj.getString("total");
                        if (total_number != null)
                            total_view.setText(total_number);
                    }

                    if (obj.has("approved")) {
                        approved_number = obj.getString("approved");
                        if (approved_number != null)
                            approved_view.setText(approved_number);
                    }

                    if (obj.has("declined")) {
                        declined_number = obj.getString("declined");
                        if (declined_number != null)
                            declined_view.setText(declined_number);
                    }

                    if (obj.has("pending")) {
                        pending_number = obj.getString("pending");
                        if (pending_number != null)
                            pending_view.setText( pending_number);
                    }
                }




            }
        } catch (JSONException e) {
            // Malformed JSON only stops the full-screen spinner here; onResponse already hid the
            // load-more bar.
            progress_view.setVisibility(View.GONE);
            progressBar.stop();

            e.printStackTrace();
        }
        // Runs after every parse, failed or not, so the pull-to-refresh indicator always stops.
        swipeRefreshLayout.setRefreshing(false);

    }
    @Override
    public void onTaskCompleted(String response) {
        // Responses delivered through this callback go through the same parser as Volley
        // responses, using the current pageNumber.
        parsejson(response);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, the up arrow included, returns to UserHomeActivity with CLEAR_TOP. The
        // FRAGMENT extra carries the tab_modules id as a string.
        Intent in=new Intent(this, UserHomeActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("help","help");
        in.putExtra("FRAGMENT",String.valueOf( R.id.tab_modules));
        startActivity(in);
        overridePendingTransition(R.anim.in, R.anim.out);
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        // Same navigation as the menu; super.onBackPressed then finishes this activity.
        Intent in=new Intent(this, UserHomeActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("help","help");
        in.putExtra("FRAGMENT",String.valueOf( R.id.tab_modules));
        startActivity(in);
        overridePendingTransition(R.anim.in, R.anim.out);
        super.onBackPressed();

    }
    @Override
    public void onRefresh() {
        // Refresh restarts the whole activity instead of refetching in place; the new instance's
        // onStart loads page 1.
        listView.setEnabled(false);

        finish();
        startActivity(getIntent());
    }

}
