/*
 * Shows the log entries for one student. At creation it reads the signed-in user from the local
 * database, the auth key from shared preferences, and the student and navigation extras from the
 * launching intent. It then posts a "log" request through the app's Volley queue. The response is
 * parsed into log_model objects and appended to log_array. log_adapter renders that same list, so
 * notifying the adapter refreshes the ListView. A failed request shows a Warning whose retry
 * callback repeats the request, and the static activityA reference lets the adapter finish this
 * screen and restart it after a delete.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.jaltetor.iqss.CreateLog;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

/**
 * Implements Warning.callback so the banner shown on a failed load can call retry() on this
 * activity.
 */
public class log extends AppCompatActivity implements Warning.callback {
    ListView listView;
    log_adapter adapter;
    String uid;
    TextView empty;
    ProgressBar progressBar;
    ArrayList<log_model> log_array;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance, so
     * log_adapter can finish this screen. It stays null until the first onCreate runs.
     */
    static log activityA;
    private FloatingActionButton fab_create_log;
    private LinearLayout root;
    private Warning warning;
    private TextView nameTextView;
    /**
     * student_id comes from the intent extras and student_id1 from the MODE preferences under ID.
     * getParams uses student_id1 only for user_type "2" when student_id is null.
     */
    private String student_id, batch_id, student_id1;
    private String user_type;
    private String category_flag,flag,flag_description;
    String module;
    private String INTENT_STUDENT_MODULE;
    /**
     * Holds the NOTIFICATION_INTENT extra. Only whether it is null matters, when back and menu
     * navigation choose where to go.
     */
    private Object NOTIFICATION_INTENT;
    private String success1,success2,success3;
    /**
     * Overwritten in onCreate with the "Intent" extra. A non-null value makes back and menu
     * navigation simply finish this screen.
     */
    private String intent="";
    private String studentId;
    private String auth_key,expiration_date;
    private String push_id ="";
    private String student_name = "";



    /**
     * Swaps in a context that carries the stored language before the activity inflates any
     * resources, so strings and layouts resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context base) {

        Context newBase = updateBaseContextLocale(base);
        super.attachBaseContext(newBase);
    }

    // Apply the stored app language to the given context
    private Context updateBaseContextLocale(Context context) {
        // Also sets the JVM default locale for the process. API 24 and later get a new
        // configuration context, while older versions change the existing Resources in place.
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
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
        return context.createConfigurationContext(configuration);
    }

    /**
     * Pre-N path: updateConfiguration changes the Resources object itself, so the same context is
     * returned.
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
        setContentView(R.layout.log);
        // Published early so log_adapter's delete flow can reach this instance through
        // getInstance.
        activityA = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.logs));
        // The stored user row supplies uid, which is sent with every request, and user_type, which
        // selects button visibility and request parameters.
        SQLiteHandler localbase = new SQLiteHandler(log.this);
        Map<String, String> user = localbase.getUserDetails();
        uid = user.get("uid");

        user_type = user.get("user_type");
        localbase.close();
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(log.this, root, this);

        // A missing preference value defaults to an empty string. The SHARE_KEY auth key becomes
        // the Authorization-Key header of the load request.
        SharedPreferences sharedpreferences = getSharedPreferences("MODE", Context.MODE_PRIVATE);
        student_id1 = sharedpreferences.getString("ID", "");

        SharedPreferences sharedpreferences1 = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedpreferences1.getString("AUTH_KEY", "");

        // getExtras is dereferenced directly, so this activity must be started with extras, as
        // log_adapter does when it restarts the screen.
        Bundle bundle = getIntent().getExtras();
        student_id = bundle.getString("student_id");
        batch_id = bundle.getString("batch_id");
        push_id = bundle.getString("push_id");
        student_name = bundle.getString("student_name");
        module = bundle.getString("module");

        // Any exception here, such as a missing student_name extra, is caught and ignored, leaving
        // the name view as the layout defines it. A non-empty name is shown for every user_type
        // except "2".
        try {
            if (!student_name.equals("")) {
                if (!user_type.equals("2")) {
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(student_name);
                } else {
                    nameTextView.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex) {

        }

        INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
        NOTIFICATION_INTENT = bundle.getString("NOTIFICATION_INTENT");
        success1=bundle.getString("success1");
        success2=bundle.getString("success2");
        success3=bundle.getString("success3");
        studentId = bundle.getString("studentId");
        fab_create_log = (FloatingActionButton) findViewById(R.id.fab_create_log);
        listView = (ListView) findViewById(R.id.listview);

        // Only user_type "3" gets the create button; every other type has it hidden.
        if (user_type.equals("3")) {
            fab_create_log.setVisibility(View.VISIBLE);
        } else {
            fab_create_log.setVisibility(View.GONE);
        }

        // Opens CreateLog in create mode with the current student and batch, then finishes this
        // screen instead of leaving it on the back stack.
        fab_create_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),CreateLog.class);
                i.putExtra("LOG_INTENT","LOG_INTENT");
                i.putExtra("student_id", student_id);
                i.putExtra("batch_id", batch_id);
                startActivity(i);
                finish();
            }
        });

        // Reads the "Intent" extra; when it is non-null, back and menu navigation only finish this
        // screen.
        intent = getIntent().getExtras().getString("Intent");
        empty = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // log_array is shared by reference with the adapter. parse_data appends to it and the
        // adapter's delete removes from it, so both must work on this same list.
        log_array = new ArrayList<log_model>();
        adapter = new log_adapter(log.this, log_array,push_id,listView,student_id,batch_id);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The list starts empty; rows appear only after the server response is parsed.
        connetserver();
    }

    /**
     * Returns the last instance created, which may already be finished, or null if none exists
     * yet.
     */
    public static log getInstance() {
        return activityA;
    }

    /**
     * Every item leads to navigation. The home item clears back to UserHomeActivity's modules tab.
     * Any other item, including the up arrow, takes the first non-null of NOTIFICATION_INTENT,
     * intent, module and INTENT_STUDENT_MODULE, and finishes when none is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.homeMenu) {
            this.finish();
            Intent i = new Intent(this, UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if (NOTIFICATION_INTENT !=null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if(intent!=null){
            this.finish();
        }else if(module!=null){
            this.finish();
        }else if (INTENT_STUDENT_MODULE !=null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return true;
    }

    /**
     * Posts tag "log" with uid and a student id to appconfig.api_url. Volley delivers both
     * callbacks on the main thread, so they update views directly.
     */
    private void connetserver() {
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strreq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                Log.e("data", response);
                parse_data(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Any Volley error, including a timeout or an HTTP error status, shows both the
                // retryable Warning and a short toast.
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Choice of student id: user_type "2" falls back to the MODE preference ID, "1"
                // falls back to the studentId extra, and any other type sends the student_id extra
                // as it is. For example, a type "1" user opened with only studentId "42" sends
                // student_id "42".
                Map<String, String> params = new HashMap<>();
                if(user_type.equals("2")) {
                    params.put("uid", uid);
                    if(student_id!=null) {
                        params.put("student_id", student_id);
                    }
                    else {
                        params.put("student_id", student_id1);
                    }
                    params.put("tag", "log");
                }
                else if(user_type.equals("1")){
                    params.put("uid", uid);
                    if(student_id!=null) {
                        params.put("student_id", student_id);
                        Log.e("student_id",student_id);
                    } else{
                        params.put("student_id", studentId);
                        Log.e("studentId",studentId);
                    }
                    params.put("tag", "log");

                }
                else{
                    params.put("uid", uid);
                    params.put("student_id", student_id);
                    params.put("tag", "log");
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on each request from the auth key read in onCreate; a missing key is sent
                // as an empty string.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };

// Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strreq);

    }


    /**
     * Expects an object holding a "log" array. Each element must have id, created_by, comment,
     * date and category, while flag is optional. Malformed JSON or a missing required key jumps to
     * the catch, which prints the trace and hides the progress bar without notifying the adapter.
     */
    void parse_data(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jarray = jobj.getJSONArray("log");
            Log.e("size", "" + jarray.length());
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                log_model model = new log_model();
                // flag is a field reused for each element, so it is reset to null explicitly.
                // Otherwise an element without flag would inherit the previous element's value.
                if (object.has("flag")) {
                    flag=object.getString("flag");
                } else {
                    flag=null;
                }
                model.setvalues(object.getString("id"), object.getString("created_by"), object.getString("comment"), object.getString("date"), object.getString("category"),flag);
                log_array.add(model);

            }
            int no_of_logs = jarray.length();
            // An empty array shows the no-logs warning in place of a blank list.
            if (no_of_logs == 0) {
                warning.show(getString(R.string.no_logs), getString(R.string.no_data_description), 1);
            }

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the chain after it decides whether to
        // also open UserHomeActivity. Unlike the menu handler, intent is checked here before
        // NOTIFICATION_INTENT.
        super.onBackPressed();

        if(intent!=null){
            this.finish();
        }else if (NOTIFICATION_INTENT !=null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if(module!=null){
            this.finish();
        }else if (INTENT_STUDENT_MODULE !=null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            this.finish();
        }
    }

    @Override
    public void retry() {
        // Called by Warning. It removes the banner and then reloads.
        warning.remove();
        connetserver();
    }
}
