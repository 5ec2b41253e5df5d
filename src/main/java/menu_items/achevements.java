/*
 * Shows the signed-in user's achievements in a list, fetched by one POST to the app's API. Before
 * any view exists, attachBaseContext swaps in a context that uses the language kept by
 * SessionManager. onCreate gathers the auth key, the user type and the stored ids, binds the
 * adapter to an empty list, and then calls connetserver. The response goes to parse_data, which
 * fills that same list. A failure shows a Warning whose retry callback sends the request again.
 * The menu and back handlers decide whether to return to UserHomeActivity's modules tab or just
 * close.
 */
package menu_items;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.achievements_adapter;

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

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

public class achevements extends AppCompatActivity implements Warning.callback{

    private LinearLayout root;
    private Warning warning;
    private String module;
    /**
     * INTENT_TEACHER_PROFILE and INTENT_STUDENT_MODULE are only tested for null, so any value
     * passed under those extras makes navigation reopen the home screen instead of just finishing.
     */
    private String INTENT_STUDENT_MODULE;
    private String INTENT_TEACHER_PROFILE;
    /**
     * teacher_id and student_id come from the launching intent, while teacher_id1 and student_id1
     * come from shared preferences; getParams picks between them by user type.
     */
    private String teacher_id;
    private String teacher_id1;
    String uid;
    private String uId;
    achievements_adapter adapter;
    /**
     * Shared with the adapter: parse_data appends here and then notifies the adapter, so this list
     * must not be replaced by a new instance.
     */
    ArrayList<achievements_model> achievments_array;
    ListView listView;
    private String student_id,student_id1,auth_key;
    private String user_type;
    ProgressBar progressBar;
    TextView empty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate, makes every resource lookup in this
        // activity use the stored language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();

        Locale locale = new Locale(language);
        // This also changes the process-wide default locale, not just this activity's resources.
        Locale.setDefault(locale);


        // Android 7.0 (API 24) and later get a newly configured context, while older versions
        // change the existing Resources instead.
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
        // Older APIs use the locale field and updateConfiguration, which change the Resources in
        // place, so the same context is returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        // An empty string is used when no key was saved, and it is still sent as the
        // Authorization-Key header.
        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = (shared.getString("AUTH_KEY", ""));
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        // user_type must be present, because getParams calls equals on it when the request is
        // built.
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        SharedPreferences shared1 = getSharedPreferences("TEACHER_MODE", Context.MODE_PRIVATE);
        teacher_id1 = (shared1.getString("TEACHER_ID", ""));
        SharedPreferences s = getSharedPreferences("MODE", Context.MODE_PRIVATE);
        student_id1 = (s.getString("ID", ""));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.achievement));
        // Extras are optional; without them the intent ids and navigation flags stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            uid = bundle.getString("uid");
            teacher_id = bundle.getString("teacher_id");
            student_id = bundle.getString("student_id");
            INTENT_TEACHER_PROFILE=bundle.getString("INTENT_TEACHER_PROFILE");
            INTENT_STUDENT_MODULE=bundle.getString("INTENT_STUDENT_MODULE");
            module=bundle.getString("module");
        }
        listView=(ListView)findViewById(R.id.listview);
        empty = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        achievments_array = new ArrayList<>();
        adapter=new achievements_adapter(this,achievments_array);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs last so that every field read by getParams is already set.
        connetserver();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item always finishes this screen and reopens UserHomeActivity on the modules
        // tab, with CLEAR_TOP dropping any activities above an existing instance.
        if (id == R.id.homeMenu) {
            finish();
            Intent i;
            i = new Intent(achevements.this,UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else {
            if(INTENT_TEACHER_PROFILE!=null) {
                final Intent i=new Intent(achevements.this, UserHomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("help", "help");
                i.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(i);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
            else {
                if(INTENT_STUDENT_MODULE!=null){
                    final Intent i=new Intent(achevements.this,UserHomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("help","help");
                    i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                    startActivity(i);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
                else{
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private void connetserver() {
        // The spinner stays visible until either the success listener or the error listener hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
               parse_data(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A network failure shows a warning of kind 2, unlike the kind 1 used for an empty
                // result; its retry callback is retry() below.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the API
                Map<String, String> params = new HashMap<String, String>();
                // User type 3 sends the stored teacher id with type 2, and user type 2 sends the
                // stored student id with type 1.
                if(user_type.equals("3")){
                    params.put("id", teacher_id1);
                    params.put("type", "2");
                }else if(user_type.equals("2")){
                    params.put("id", student_id1);
                    params.put("type", "1");
                }else if(user_type.equals("4")||user_type.equals("6")){
                 if(teacher_id!=null) {
                     params.put("id", teacher_id);
                     params.put("type", "2");
                 }
                    if(student_id!=null) {
                        params.put("id", student_id);
                        params.put("type", "1");
                    }
                }
                params.put("tag", "achievements");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
    void parse_data(String response){
        try {
            JSONObject jsonob = new JSONObject(response);
            // A reply without an achievements array, or one that is not JSON, throws and ends in
            // the catch below with nothing shown.
            JSONArray jsonarray = jsonob.getJSONArray("achievements");
            Log.e("size", "" + jsonarray.length());
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject in = jsonarray.getJSONObject(i);
                // Every field is required. A missing key throws, which leaves the earlier items in
                // the list without notifying the adapter.
                achievements_model m = new achievements_model(
                        in.getString("title"),
                        in.getString("description"),
                        in.getString("date"),
                        in.getString("doc_title"),
                        in.getString("file_path")
                        );
              // Items are appended and never cleared, so each successful response adds to what the
              // list already holds.
              achievments_array.add(m);
            }
            // An empty array shows a warning of kind 1 instead of a blank list.
            if (jsonarray.length() == 0) {
                warning.show(getResources().getString(R.string.no_achievements),getString(R.string.no_data_description),1);
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the home screen is then started only
        // when the teacher-profile extra was passed.
        super.onBackPressed();
        if(INTENT_TEACHER_PROFILE!=null) {
            final Intent i=new Intent(achevements.this, UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("help", "help");
            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else {
            finish();
        }
    }

    @Override
    public void retry() {
      // The shown warning is removed before the request goes out again.
      warning.remove();
        connetserver();
    }
}
