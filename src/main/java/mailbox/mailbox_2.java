/*
 * Shows the signed-in user's inbox as a list fetched from the server, with search, pull-to-refresh
 * and a compose button. attachBaseContext applies the saved language first. onCreate reads the
 * auth key from shared preferences and the uid from SQLite, then intili builds the views and the
 * adapter over feedItemInboxes. Each onStart calls connect_to_server, which posts the uid with the
 * key in a header; a reply goes to parsejson, which clears and refills feedItemInboxes and
 * refreshes the adapter. Failures show a Warning whose retry callback re-sends the request.
 */
package mailbox;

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
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.compose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.Warning;

public class mailbox_2 extends AppCompatActivity implements SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener,Warning.callback{

    /**
     * Created during construction, before onCreate, and set as the RecyclerView's layout manager
     * in intili; onRefresh turns scrolling off and parsejson turns it back on only when messages
     * were parsed.
     */
    customLinear_layout layout = new customLinear_layout(this);

    private RecyclerView listView;
    private TextView  no_resultTextView,txt_empty;

    private inbox_recycle_adapter listAdapter;
    /**
     * Null until intili runs; parsejson clears and refills this same list on every reply.
     */
    private List<FeedItem_inbox> feedItemInboxes;

    private HashMap<String,String> user;

    String uid ,imagePath;
    private ImageView empty;

    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface;
    private ModuleFontTypeFace typeFace;
    /**
     * Null unless the launching intent carries this extra; when set, back and up go to
     * UserHomeActivity instead of simply finishing.
     */
    private String INTENT_STUDENT_MODULE;
    /**
     * Empty string when nothing is stored; sent as the Authorization-Key header on each request.
     */
    private String auth_key;
    private ProgressBar progressBar;
    private LinearLayout root;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Warning warning ;
    private FloatingActionButton compose;
    private List<FeedItem_inbox> temp;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in this activity already uses the saved
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the language kept by SessionManager and also makes it the JVM default;
     * from API 24 a new configured context is returned, while older versions update the existing
     * Resources in place and return the same context.
     */
    private Context updateBaseContextLocale(Context context) {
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
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        typeFace = new ModuleFontTypeFace(this);
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        descriptionTypeface = typeFace.getDescriptionTypeface();

        // Read before intili, because the adapter and the request headers both take auth_key.
        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");
        // The database is opened only to read the uid and is closed straight after.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            INTENT_STUDENT_MODULE=extras.getString("INTENT_STUDENT_MODULE");
        }
        // Must follow the typeface loading above, since intili applies headerTypeface to the text
        // views.
        intili();






    }










    @Override
    protected void onStart() {
        super.onStart();
        // Requests on every onStart, so returning from the compose screen reloads the inbox.
        connect_to_server();
    }


    void  parsejson(String response){
        Log.d("mailbox",response);
        // Makes the list visible again in case an earlier empty result or error hid it.
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        try {
            // Old items are cleared before parsing, so an unparseable reply leaves the list empty
            // rather than stale.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
            }
        }catch (Exception e){
        }

try {

    JSONObject object = new JSONObject(response);
    JSONArray feedArray = object.getJSONArray("inbox");

    // An empty "inbox" array hides the list and shows a warning of type 1; the loop below then
    // adds nothing.
    if(feedArray.length()==0){
        swipeRefreshLayout.setVisibility(View.GONE);
        warning.show(getResources().getString(R.string.no_message),getString(R.string.no_data_description),1);
    }
    for (int i = 0; i < feedArray.length(); i++) {
        JSONObject feedObj = (JSONObject) feedArray.get(i);
        FeedItem_inbox  item_inbox = new FeedItem_inbox();
        // Each getInt or getString throws JSONException on a missing key, which stops the loop;
        // items added before that point stay in the list.
        item_inbox.setId(feedObj.getInt("user_id"));
        // "path" is optional, and imagePath keeps the value from the last item that had one.
        if(feedObj.has("path")){
            imagePath =feedObj.getString("path");
            item_inbox.setImge(imagePath);}
        item_inbox.setName(feedObj.getString("subject"));
        item_inbox.setStatus(feedObj.getString("message"));
        item_inbox.setTimeStamp(feedObj.getString("date"));
        item_inbox.setsenderemail(feedObj.getString("sender_email"));
        item_inbox.setcon_id(feedObj.getString("conversation_id"));

        // A JSON null sender is stored as a Java null rather than the text "null".
        String type = feedObj.isNull("sender") ? null : feedObj.getString("sender");
        item_inbox.setUrl(type);

        // Strips line breaks, tag spans, text up to a stray '>', and the &nbsp; and &amp;
        // entities, with no space left behind; for example "<p>Hi&nbsp;there</p>" becomes
        // "Hithere".
        item_inbox.setStatus(item_inbox.getStatus().replaceAll("[\n\r]","").replaceAll("<(.*?)\\>","").replaceAll("<(.*?)\\\n","").replaceFirst("(.*?)\\>", "").replaceAll("&nbsp;","").replaceAll("&amp;",""));
        feedItemInboxes.add(item_inbox);
    }
    if(!feedItemInboxes.isEmpty()) {
        try {
            // Dropping cached row views forces every row to be rebuilt from the new data.
            listView.getRecycledViewPool().clear();
            listAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }
  
} catch (JSONException e) {
    // On a JSON error only the progress bar is hidden here; the code after the catch still runs.
    progressBar.setVisibility(View.GONE);
    e.printStackTrace();

}

        // The adapter gets the list and scrolling is restored only when at least one message was
        // parsed; the spinner below is stopped in every case.
        if(!feedItemInboxes.isEmpty()) {
            listAdapter.set_items(feedItemInboxes);
            layout.setScrollEnabled(true);
        }
        swipeRefreshLayout.setRefreshing(false);

    }

void connect_to_server(){



    // POSTs to appconfig.api_url; Volley delivers both callbacks on the main thread, so views can
    // be changed directly.
    StringRequest strReq = new StringRequest(Request.Method.POST,
            appconfig.api_url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // The list is shown and enabled and the progress bar hidden before parsing, undoing
            // what onRefresh and retry set.
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            listView.setEnabled(true);
            progressBar.setVisibility(View.GONE);



            if (response != null) {
                parsejson(response);
            }
            Log.d("volly", "Register Response: " + response.toString());

        }
    }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Both spinners stop, the list is hidden, and a type 2 warning is shown; the Warning
            // was built with this activity as its callback, so its retry leads to retry().
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // The list is re-enabled only if earlier messages are still loaded.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(true);
            }
            Log.d("volly", "Registration Error: " + error.getMessage());
            swipeRefreshLayout.setVisibility(View.GONE);
            warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);

        }
    }) {

        @Override
        protected Map<String, String> getParams() {
            // Posting parameters for the inbox request
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            // The "tag" value selects the inbox operation on the shared API endpoint.
            params.put("tag", "inbox");

            return params;
        }


        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization-Key",auth_key);
            return headers;
        }
    };
    // Each attempt times out after 5000 ms; the retry count and backoff multiplier are Volley's
    // defaults.
    strReq.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    appcontroller.getInstance().addToRequestQueue(strReq);


}












    void intili(){


        root = (LinearLayout)findViewById(R.id.root);
        // The Warning is attached to the root layout, so its messages show inside this screen.
        warning = new Warning(this,root,this);


        listView = (RecyclerView) findViewById(R.id.inboxlist);
        empty=(ImageView) findViewById(R.id.nomessage);
        no_resultTextView  =(TextView)findViewById(R.id.no_resultTextView);
        txt_empty= (TextView)findViewById(R.id.txtnomessage);
        no_resultTextView.setTypeface(headerTypeface);
        txt_empty.setTypeface(headerTypeface);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mailbox));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here, so every method that touches feedItemInboxes depends on intili having run
        // in onCreate.
        feedItemInboxes = new ArrayList<FeedItem_inbox>();
        compose =(FloatingActionButton)findViewById(R.id.fab_compose);
        // The button starts hidden and animates in after 300 ms; the custom animations are set
        // after that first show, so they apply to later show and hide calls.
        compose.hide(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               compose.show(true);
                compose.setShowAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom));
                compose.setHideAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom));
            }
        },300);
        compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(),compose.class);
                // Tells the compose screen it was opened from the mailbox.
                intent.putExtra("MAIL_INTENT","MAIL_INTENT");


                startActivity(intent);

            }
        });






        listAdapter = new inbox_recycle_adapter(this, feedItemInboxes,auth_key);

        listView.setLayoutManager(layout);
        listAdapter.set_items(feedItemInboxes);
        try {

            // Passing true discards views already built for any previous adapter.
            listView.swapAdapter(listAdapter, true);
        }catch (Exception e){}



}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item except search, the toolbar's up arrow included, leaves this screen, either
        // through the modules tab of UserHomeActivity or by finishing.
        if (item.getItemId() != R.id.search) {
            if(INTENT_STUDENT_MODULE !=null)
            {
                Intent i =new Intent(this,UserHomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("help","help");
                // The tab is passed as the resource id turned into a string.
                i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                startActivity(i);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else{
                finish();
            }}
        return super.onOptionsItemSelected(item);

    }
    @Override
    public void onBackPressed()
    {
        if(INTENT_STUDENT_MODULE !=null)
        {
            Intent i =new Intent(this,UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("help","help");
            i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            finish();
        }


        // The default back handling still runs after the branch above.
        super.onBackPressed();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search field sends both submitted and typed text to this activity.
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setOnQueryTextListener(this);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A true result from filiter shows the no-result text and hides the list, so true means
        // nothing matched.
        boolean visible = listAdapter.filiter(s);

        if (visible) {
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // An empty query always hides the no-result text, whatever filiter returned.
        if (s.length() == 0) {
            no_resultTextView.setVisibility(View.GONE);
        }

        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Same handling as a submit, run on every keystroke so results narrow while typing.
        boolean visible = listAdapter.filiter(s);

        if (visible) {
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        if (s.length() == 0) {
            no_resultTextView.setVisibility(View.GONE);
        }

        return false;
    }



    @Override
    public void onRefresh() {
        // The list and its scrolling stay locked until a reply or an error comes back.
        listView.setEnabled(false);
        layout.setScrollEnabled(false);

        connect_to_server();
    }

    @Override
    public void retry() {
        // The warning is removed and the progress bar shown before a new request goes out.
        warning.remove();
        progressBar.setVisibility(View.VISIBLE);
        connect_to_server();
    }
}
