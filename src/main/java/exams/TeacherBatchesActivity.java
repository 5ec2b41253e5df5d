/*
 * Shows a teacher's classes for one academic year, split over two tabs. On creation it reads the
 * user id from the local database and the auth key from shared preferences, then posts a request
 * for academic years. The response fills two parallel lists: the names are shown in the spinner
 * and the keys are kept as ids. Picking a year builds a fresh page adapter for the pager, keyed by
 * that year's id and linked to the tab layout. Fetch failures or empty results show a Warning,
 * whose retry callback runs the fetch again. Back and up navigation return to the home screen's
 * modules tab when the activity was opened with the teacher-profile extra, and otherwise finish.
 */
package exams;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

/**
 * Acts as the listener for its own year spinner and as the Warning's callback, so the Warning's
 * retry action comes back to retry() here.
 */
public class TeacherBatchesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener ,Warning.callback{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String INTENT_TEACHER_PROFILE;
    private String module;
    private LinearLayout spinner_layout;
    private LinearLayout root;
    private Warning warning;
    private Spinner academic_year_spinner;
    private ArrayAdapter adapter_academic_year;
    ProgressDialog dialog;
    private String uid;
    private String auth_key,user_type;
    private String academic_year_id;
    /**
     * Holds the most recently fetched year array; onItemSelected checks its length before reading
     * the id list.
     */
    private JSONArray academic_year_json_array;
    /**
     * Parallel to academic_year_ids: index i in both lists comes from the same JSON entry, so a
     * spinner position can be used as an index into the ids.
     */
    ArrayList<String> academic_year_list=new ArrayList<String>();
    ArrayList<String> academic_year_ids=new ArrayList<String>();
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are resolved, so layouts and strings load in
        // the language saved in the session.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a context whose configuration uses the saved language, and also sets the JVM default
     * locale so locale-aware formatting follows it.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();// saved language
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // From API 24 a new configuration context is returned; older versions change the shared
        // Resources in place and return the same context.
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
        setContentView(R.layout.teacher_batches);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.courses));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        root = findViewById(R.id.root);
        warning = new Warning(this,root,this);
        // The stored auth key is sent as the Authorization-Key header on the year request.
        SharedPreferences packete = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = packete.getString("AUTH_KEY", "");
        Bundle b=getIntent().getExtras();
        // Whether this extra is null decides where back and up navigation go.
        INTENT_TEACHER_PROFILE=b.getString("INTENT_TEACHER_PROFILE");
        module=b.getString("module");
        dialog = new ProgressDialog(this);
        academic_year_spinner = findViewById(R.id.academic_year_spinner);
        spinner_layout = findViewById(R.id.spinner_layout);
        // The adapter is backed directly by academic_year_list, so adding to or clearing that list
        // and then calling notifyDataSetChanged updates the spinner.
        adapter_academic_year = new ArrayAdapter(this,android.R.layout.simple_list_item_1, academic_year_list){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = null;
                try {
                    v = super.getView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setTextColor(Color.parseColor("#4e565c"));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = null;
                try {
                    v = super.getDropDownView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setTextColor(Color.parseColor("#4e565c"));
                return v;
            }
        };
        academic_year_spinner.setAdapter(adapter_academic_year);
        // The listener is registered before the fetch starts, so the first selection after the
        // list is filled reaches onItemSelected.
        academic_year_spinner.setOnItemSelectedListener(this);
        // Volley delivers its callbacks on the main thread, so the tabs added below already exist
        // when the response arrives and tabCount is 2.
        getAcademicYear();
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.my_class)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tutor_classes)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);
    }

    @Override
    public void onBackPressed() {
        if(INTENT_TEACHER_PROFILE!=null){
            Intent intent=new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            // The target tab is passed as its resource id converted to a string.
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (INTENT_TEACHER_PROFILE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The pager is only built when the fetch returned at least one year.
        if(academic_year_json_array.length()>0){
            // Uses the spinner's current position as an index into the id list. For example,
            // picking the second year gives position 1, so academic_year_ids.get(1) is used.
            academic_year_id=academic_year_ids.get(academic_year_spinner.getSelectedItemPosition());
            Log.e("selectid2 ", "" + academic_year_id);
            // A new adapter is built on every selection, so the pages are created again for the
            // new year id.
            page_adapter_exam adapter1 = new page_adapter_exam(getSupportFragmentManager(),tabLayout.getTabCount(),academic_year_id);
            viewPager.setAdapter(adapter1);
            // Keeps the tab indicator in step with swipes, while the tab listener below moves the
            // pager when a tab is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Shows a blocking progress dialog and empties both lists so a retry does not append
     * duplicates. It then queues a POST with tag getAcademicYears and the user's uid.
     */
    private void getAcademicYear(){
        dialog.setTitle(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        try{
            // Both lists are cleared together so they stay the same length and stay aligned.
            if (!academic_year_list.isEmpty()) {
                academic_year_list.clear();
                academic_year_ids.clear();
            }
        }catch (Exception e){
            dialog.dismiss();
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // The spinner row is shown first and hidden again below when no years come
                    // back.
                    spinner_layout.setVisibility(View.VISIBLE);
                    if (obj.has("academicYears")) {
                        academic_year_json_array = obj.getJSONArray("academicYears");
                        // Each entry adds its name to the display list and its key to the id list,
                        // in the same order.
                        for (int i = 0; i < academic_year_json_array.length(); i++) {
                            academic_year_list.add(academic_year_json_array.getJSONObject(i).getString("name"));
                            academic_year_ids.add(academic_year_json_array.getJSONObject(i).getString("key"));
                        }
                        if (academic_year_json_array == null) {
                            Log.e("error","1");
                            spinner_layout.setVisibility(View.GONE);
                            dialog.dismiss();
                            warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
                        }
                        // An empty array hides the spinner and shows a type 1 warning.
                        if(academic_year_json_array.length()==0){
                            Log.e("error","2");
                            spinner_layout.setVisibility(View.GONE);
                            dialog.dismiss();
                            warning.show(getResources().getString(R.string.no_data),getResources().getString(R.string.no_academic_year_found),1);
                        }
                        // Refreshes the spinner. After the first non-empty load the spinner
                        // reports its selection, which builds the pager.
                        adapter_academic_year.notifyDataSetChanged();
                    } else {
                        Log.e("error","3");
                        spinner_layout.setVisibility(View.GONE);
                        warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Any Volley error shows a type 2 warning, whose retry action calls retry().
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("uid",uid);
                params.put("tag","getAcademicYears");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization-Key",auth_key);
                return params;
            }
        };
        // The request goes on the shared queue held by the app controller.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
    @Override
    public void retry() {
        warning.remove();
        getAcademicYear();
    }
}
