/*
 * Lists the subjects scheduled for one exam group of a batch, with course, batch and examination
 * shown above the list. onCreate gathers the auth key from preferences, the user's uid and type
 * from the local database, and the batch and exam group ids from the intent. It then sends a POST
 * request whose response fills the header views and the items list behind the RecyclerView
 * adapter. Empty results and network errors are shown through Warning, whose retry callback
 * removes the message and repeats the request. Back and menu navigation finish the screen, and
 * start a fresh home task when it was opened from a notification.
 */
package exams;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.exam_subject_adapter;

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
import com.android.volley.RequestQueue;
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

public class exam_subject extends AppCompatActivity implements Warning.callback
{
    RecyclerView recyclerView;
    /**
     * Passed to the adapter in onCreate; the response handler appends to this same list object and
     * then notifies the adapter.
     */
    ArrayList<exam_subject_model> items;
    exam_subject_adapter adapter;
    TextView course,  batch, examination, subject, header_course, header_batch, header_examination, subject_header;
    String batch_id;
    String exam_group_id;
    String uid;
    String user_type;

    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;

    private FontTypeface typefaces;
    /**
     * Non-null only when the launching intent carries this extra; it decides whether leaving the
     * screen restarts the home task or just finishes.
     */
    private String NOTIFICATION_INTENT;
    private LinearLayout root;
    private String auth_key;
    private Warning warning;
    ProgressBar progressBar;

    /**
     * Runs before onCreate, so all resources on this screen resolve in the session language, using
     * the same locale helpers as the student exam screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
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

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        setContentView(R.layout.listview);
        root = (LinearLayout) findViewById(R.id.root);

        // Warning is attached to the root layout with this activity as its callback, so its retry
        // action lands in retry().
        warning = new Warning(this, root, this);

        SharedPreferences perf = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which is still sent as the Authorization-Key
        // header.
        auth_key = perf.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Scheduled_Subjects);

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uid = user.get("uid");
        // user_type and uid are copied out before the database is closed; getParams calls equals
        // on user_type, so it must be present.
        db.close();

        batch_id  = getIntent().getStringExtra("batch_id");
        NOTIFICATION_INTENT = getIntent().getStringExtra("NOTIFICATION_INTENT");
        exam_group_id = getIntent().getStringExtra("exam_group_id");
        items= new ArrayList<>();

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        // The adapter receives the ids and uid together with the still empty list.
        adapter=new exam_subject_adapter(items, batch_id, exam_group_id, uid, this);

        course = (TextView) findViewById(R.id.course);
        batch = (TextView) findViewById(R.id.batch);
        examination = (TextView) findViewById(R.id.examination);
        subject = (TextView) findViewById(R.id.subject);
        header_course = (TextView) findViewById(R.id.course_header);
        header_batch = (TextView) findViewById(R.id.batch_header);
        header_examination = (TextView) findViewById(R.id.examination_header);
        subject_header = (TextView) findViewById(R.id.subject_header);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        examination.setTypeface(descriptionTypeface);

        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        header_examination.setTypeface(headerTypeface);

        subject = (TextView) findViewById(R.id.subject);
        subject.setVisibility(View.GONE);

        subject_header.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        connect_server();
    }

    private void connect_server() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.e("Examz.. ", response);
                    // The spinner hides as soon as any response arrives, before parsing can fail.
                    progressBar.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("scheduled_subjects");
                    JSONObject header = obj.getJSONObject("header");
                    course.setText(header.getString("course"));
                    batch.setText(header.getString("batch"));
                    examination.setText(header.getString("examination"));

                    // An empty array only shows the warning; the loop below then adds nothing.
                    if(array.length()==0) warning.show("No scheduled subjects found", getString(R.string.no_data_description),1);

                    // Each element becomes one model; a missing field throws and ends the loop,
                    // with earlier items already added.
                    for(int i=0;i<(array.length());i++) {
                        JSONObject result = (JSONObject) array.get(i);
                        exam_subject_model item = new exam_subject_model();
                        item.setId(result.getString("exam_id"));
                        item.setTitle(result.getString("subject"));
                        item.setStart_time(result.getString("start_time"));
                        item.setEnd_time(result.getString("end_time"));
                        item.setMax_mark(result.getString("max_mark"));
                        item.setMin_mark(result.getString("min_mark"));
                        items.add(item);
                    }
                }
                catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after both the success path and the exception path, so items parsed before
                // a failure still appear.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Shows the network error message; choosing retry on it calls retry(), which sends
                // the request again.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }
        ) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // User types "1" and "2" send the tag exam_schedules and every other type sends
                // exams; for example, type "3" sends exams. Every request also carries uid,
                // batch_id, level "2" and exam_group_id.
                if (user_type.equals("2") || user_type.equals("1"))
                    params.put("tag", "exam_schedules");
                else
                    params.put("tag", "exams");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "2");
                params.put("exam_group_id", exam_group_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item clears activities above an existing home screen and asks it, through the
        // FRAGMENT extra, for the tab_modules id as a decimal string.
        if(item.getItemId()==R.id.homeMenu){
            finish();
            Intent intent = new Intent(exam_subject.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String NOTIFICATION_INTENT = String.valueOf(R.id.tab_modules);
            intent.putExtra("FRAGMENT", NOTIFICATION_INTENT);
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }

        else {
            // Any other item, including the toolbar up arrow, lands here. When opened from a
            // notification there may be no home screen below, so a new task is started with home
            // as its root; otherwise the screen just finishes.
            if(NOTIFICATION_INTENT!=null) {
                Intent i = new Intent(getApplicationContext(), UserHomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                String NOTIFICATION_INTENT = String.valueOf(R.id.tab_modules);
                i.putExtra("FRAGMENT", NOTIFICATION_INTENT);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.in, R.anim.out);
            }
            else finish();
        }
        // Returned whichever branch ran.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the notification case also starts
        // home in a new, cleared task.
        super.onBackPressed();
        if(NOTIFICATION_INTENT!=null) {
            Intent i = new Intent(getApplicationContext(), UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String NOTIFICATION_INTENT = String.valueOf(R.id.tab_modules);
            i.putExtra("FRAGMENT", NOTIFICATION_INTENT);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else finish();
    }
}
