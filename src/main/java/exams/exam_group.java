/*
 * Lists the exam groups of one batch. It takes the batch id, uid and student id from the intent
 * and the user type from the local database, then posts an exams request whose level depends on
 * that type. The response's header sets the course and batch labels. Each exam_groups entry
 * becomes an exam_group_model appended to items, the same list the RecyclerView adapter holds, so
 * notifying the adapter shows the new rows. For user types 1 and 2 only the id, name and result
 * status are kept; other types also get the exam type, date and localized published labels.
 * Failures show a Warning whose retry sends the request again.
 */
package exams;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.exam_group_adapter;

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

public class exam_group extends AppCompatActivity implements Warning.callback{
    /**
     * The same list object is given to the adapter, so rows appended here appear after
     * notifyDataSetChanged.
     */
    ArrayList<exam_group_model> items;
    TextView course,no_data,batch,header_course,header_batch,examination,subject,examination_header,subject_header;
    String batch_id,user_type;
    exam_group_adapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    String uid;
    private FontTypeface typefaces;
    private Typeface headerTypeface;
    private Typeface tagTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private LinearLayout root;
    private Warning warning;
    private String auth_key;
    /**
     * Replaced in onCreate by the intent extra and passed on to the adapter.
     */
    private String student_id="";
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();// saved language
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        root = findViewById(R.id.root);
        warning = new Warning(this,root,this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SharedPreferences packete = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = packete.getString("AUTH_KEY", "");
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.exams);
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        user_type=user.get("user_type");
        // An extra missing from the intent reads as null here.
        student_id=getIntent().getStringExtra("student_id");
        batch_id=getIntent().getStringExtra("batch_id");
        // Here the uid comes from the intent rather than from the local user record.
        uid=getIntent().getStringExtra("uid");
        items=new ArrayList<>();
        recyclerView=findViewById(R.id.recyclerview);
        progressBar=findViewById(R.id.progressBar);
        course= findViewById(R.id.course);
        batch= findViewById(R.id.batch);
        header_course= findViewById(R.id.course_header);
        header_batch= findViewById(R.id.batch_header);
        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        examination = findViewById(R.id.examination);
        subject = findViewById(R.id.subject);
        examination_header = findViewById(R.id.examination_header);
        subject_header = findViewById(R.id.subject_header);
        // The shared listview layout also has examination and subject rows; this screen hides them
        // and shows only course and batch.
        examination.setVisibility(View.GONE);
        subject.setVisibility(View.GONE);
        examination_header.setVisibility(View.GONE);
        subject_header.setVisibility(View.GONE);
        // The adapter gets the batch, uid and student id together with the list it will render.
        adapter=new exam_group_adapter(items,batch_id,uid,exam_group.this,student_id);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The request is sent only after the adapter is attached, so rows added in the callback
        // have somewhere to show.
        connect_server();
    }
    private void connect_server() {
        StringRequest jArrayRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response=",response);
                    // The progress bar is hidden as soon as any response body arrives.
                    progressBar.setVisibility(View.GONE);
                    JSONObject obj=new JSONObject(response);
                    // The header object is required; without it the request fails and falls into
                    // the catch below.
                    JSONObject item=obj.getJSONObject("header");
                    course.setText(item.getString("course"));
                    batch.setText(item.getString("batch"));
                    JSONArray response_array=obj.getJSONArray("exam_groups");
                    // An empty array shows a type 1 warning, the loop below adds nothing, and the
                    // adapter is still notified.
                    if(response_array.length()==0){
                        warning.show(getString(R.string.no_exams_found),getString(R.string.no_data_description),1);
                    }
                    for (int i = 0; i < response_array.length(); i++) {
                        JSONObject jsonObject = (JSONObject) response_array.get(i);
                        exam_group_model exam_group_model;
                        exam_group_model = new exam_group_model();
                        exam_group_model.setId(jsonObject.getString("exam_group_id"));
                        exam_group_model.setName(jsonObject.getString("name"));
                        exam_group_model.setExam_status(jsonObject.getString("result_published"));

                        // Types 1 and 2 are the same ones that send level 2 below, and for them
                        // the extra fields are not read. For example, a user_type of 3 sends level
                        // 1 and gets the type, date and both status labels filled in.
                        if(user_type.equals("2") || user_type.equals("1")){

                        }else{
                            exam_group_model.setType(jsonObject.getString("exam_type"));

                            // Only the exact string Yes counts as published; any other value gets
                            // the not-published label.
                            if(jsonObject.getString("is_published").equals("Yes")){
                                exam_group_model.setIs_date(getString(R.string.exam_date_published));
                            }else{
                                exam_group_model.setIs_date(getString(R.string.exam_date_not_published));
                            }
                            if(jsonObject.getString("result_published").equals("Yes")){
                                exam_group_model.setIs_exam(getString(R.string.exam_result_published));
                            }else{
                                exam_group_model.setIs_exam(getString(R.string.exam_result_not_published));
                            }
                            exam_group_model.setDate(jsonObject.getString("exam_date"));
                        }
                        items.add(exam_group_model);
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                    e.printStackTrace();
                }
                // Runs after both the success path and the catch, so the list always reflects what
                // was added.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "exams");
                map.put("uid", uid);
                map.put("batch_id", batch_id);
                // The level sent to the server follows the same type 1 or 2 test used when parsing
                // the response.
                if(user_type.equals("2") || user_type.equals("1"))
                    map.put("level", "2");
                else
                    map.put("level", "1");
                return map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization-Key",auth_key);
                return params;
            }
        };
        // Each call creates its own request queue for this activity and adds the request to it.
        Volley.newRequestQueue(this).add(jArrayRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this screen and opens the home activity on its modules tab. Every
        // item, home included, then falls through to onBackPressed.
        if(item.getItemId()==R.id.homeMenu){
            finish();
            Intent i=new Intent(this,UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }
}
