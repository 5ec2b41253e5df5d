/*
 * Shows one exam's per-subject scores for the signed-in user. onCreate reads the auth key from
 * shared preferences and the user's type and uid from the local SQLite store, takes the batch,
 * exam group and student ids from the launching intent, wires up views and fonts, then calls
 * connect_server. connect_server posts form params with an Authorization-Key header through
 * Volley. The response fills the header text views and appends one ExamScoreModel per score to the
 * items list the RecyclerView adapter was built on, then notifies the adapter. Empty results and
 * network failures are shown through Warning, whose retry callback removes the warning and
 * requests again.
 */
package exams;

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

public class StudentExamScore extends AppCompatActivity  implements Warning.callback{


    /**
     * Built in onCreate over items; connect_server appends to that same list and then calls
     * notifyDataSetChanged, so the list must never be replaced by a new one.
     */
    adapter.StudentScoreAdapter adapter;
    ArrayList<ExamScoreModel> items;
    RecyclerView recyclerView;
    String batch_id;
    private String auth_key;
    ProgressBar progressBar;
    TextView course,batch,examination,subject;
    TextView header_course,header_batch,header_examination,subject_header;
    String exam_id;

    /**
     * Overwritten in onCreate by the intent extra, which is null when absent; it is only sent when
     * user_type is "1".
     */
    private String student_id="";
    private String user_type="";
    String uid;
    private Warning warning;
    private LinearLayout root;
    /**
     * Non-null only when the launching intent carried this extra; its presence, not its value,
     * makes back and up restart the home screen in a fresh task.
     */
    private String NOTIFICATION_INTENT;
    LinearLayout subject_layout;
    private FontTypeface typefaces;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate runs, is what makes layouts and strings
        // resolve in the stored language.
        super.attachBaseContext(updateBaseContextLocale(newBase));

    }

    /**
     * Sets the JVM default locale to the session's language code, then returns a context using it.
     * On API 24 and later that is a new configuration context; on older versions it is the same
     * context with its resources updated in place.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager session = new SessionManager(context);
        String language = session.get_language();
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
        // createConfigurationContext leaves the given context's resources untouched, so only the
        // returned context carries the locale and it must be the one attached.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Older platforms have no per-context configuration, so the shared Resources object is
        // changed in place and the original context returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A missing key yields an empty string, which is still sent as the Authorization-Key
        // header on every request.
        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        setContentView(R.layout.listview);
        SQLiteHandler db=new SQLiteHandler(this);
        // user_type and uid are read once here and reused by every request, including retries.
        HashMap<String, String> user=db.getUserDetails();
        user_type=user.get("user_type");
        uid=user.get("uid");
        db.close();
        root=(LinearLayout)findViewById(R.id.root);

        warning=new Warning(StudentExamScore.this,root,this);
        subject_layout=(LinearLayout)findViewById(R.id.subject_layout);
        // The listview layout has a subject row that this screen never fills, so it is hidden.
        subject_layout.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scores");

        // Extras are read as they come; any that are absent stay null.
        batch_id=getIntent().getStringExtra("batch_id");
        NOTIFICATION_INTENT=getIntent().getStringExtra("NOTIFICATION_INTENT");
        student_id=getIntent().getStringExtra("student_id");
        exam_id=getIntent().getStringExtra("exam_group_id");
        course=(TextView)findViewById(R.id.course);
        batch=(TextView)findViewById(R.id.batch);
        examination=(TextView)findViewById(R.id.examination);
        subject=(TextView)findViewById(R.id.subject);
        header_course=(TextView)findViewById(R.id.course_header);
        header_batch=(TextView)findViewById(R.id.batch_header);
        header_examination=(TextView)findViewById(R.id.examination_header);
        subject_header=(TextView)findViewById(R.id.subject_header);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        examination.setTypeface(descriptionTypeface);
        subject.setTypeface(descriptionTypeface);

        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        header_examination.setTypeface(headerTypeface);
        subject_header.setTypeface(headerTypeface);
        // items must exist before the adapter is built so the adapter holds this exact list.
        items=new ArrayList<>();

        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        adapter=new adapter.StudentScoreAdapter(items,this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The progress bar stays visible until one of the two listeners hides it.
        connect_server();
    }


    private void connect_server() {
        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest request=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("response=","="+response);
                    progressBar.setVisibility(View.GONE);
                    JSONObject mainObject=new JSONObject(response);
                    // Both "scores" and "header" are required; if either is missing the
                    // JSONException jumps to the catch, leaving no rows and no header text.
                    JSONArray jsonArray=mainObject.getJSONArray("scores");
                    JSONObject header=mainObject.getJSONObject("header");
                    course.setText(header.getString("course"));
                    batch.setText(header.getString("batch"));
                    examination.setText(header.getString("examination"));

                    // An empty array shows a warning of type 1 (the network path uses type 2); the
                    // loop below then adds nothing.
                    if (jsonArray.length() == 0) {
                        warning.show("No scores found", getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // subject, result and remark are required per row: a missing one throws
                        // and abandons that row and all later ones, while rows already added stay
                        // in items.
                        JSONObject object1=(JSONObject) jsonArray.get(i);
                        ExamScoreModel model=new ExamScoreModel();
                        model.setName(object1.getString("subject"));
                        model.setStatus(object1.getString("result"));
                        model.setRemark(object1.getString("remark"));
                        // mark and grade are optional; when a key is absent its setter is simply
                        // not called.
                        if(object1.has("mark")){
                            model.setMark(object1.getString("mark"));
                        }
                        if(object1.has("grade")){
                            model.setGrade(object1.getString("grade"));
                        }
                        items.add(model);
                    }

                }
                catch (Exception e){
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after success and failure alike, so rows added before an exception are
                // still shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                // No rows are added here; the retry callback removes this warning and calls
                // connect_server again.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);

            }
        }){

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String,String> params=new HashMap<>();
                Log.e("inputs",uid+" "+ batch_id+" "+ exam_id);
                // Only user type "1" adds student_id; every other type posts the same fields
                // without it. Example: a type "1" user opened with student_id "42" posts
                // tag=exams, student_id=42, uid, batch_id, level=3 and exam_group_id.
                if(user_type.equals("1")){
                    params.put("tag", "exams");
                    params.put("student_id", student_id);
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    params.put("level", "3");
                    params.put("exam_group_id", exam_id);
                }else {
                    params.put("tag", "exams");
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    params.put("level", "3");
                    params.put("exam_group_id", exam_id);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> params=new HashMap<>();
                // The stored auth key travels as a header, not in the form params.
                params.put("Authorization-Key",auth_key);
                return params;
            }
        };

        // A new request queue is created on each call, so each retry gets its own queue.
        RequestQueue requestQueue= Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item clears the activities above UserHomeActivity and asks it for the modules
        // tab; any other item, including the up arrow, follows the same notification rule as
        // onBackPressed.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent intent = new Intent(StudentExamScore.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", (String.valueOf(R.id.tab_modules)));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (NOTIFICATION_INTENT != null) {
            Intent intent = new Intent(getApplicationContext(), UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT", (String.valueOf(R.id.tab_modules)));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);

        } else {
            finish();
        }

        // Reached on every branch, after finish has already been requested.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void retry() {
        // The warning is removed before requesting again so a second failure can show a fresh one.
        warning.remove();
        connect_server();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; when opened from a notification,
        // CLEAR_TASK then starts UserHomeActivity as the only activity of a new task, on the
        // modules tab.
        super.onBackPressed();
        if (NOTIFICATION_INTENT != null) {
            Intent intent = new Intent(getApplicationContext(), UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT", (String.valueOf(R.id.tab_modules)));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);

        } else {
            finish();
        }
    }


}
