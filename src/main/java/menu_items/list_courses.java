/*
 * Shows a teacher's courses for a chosen academic year and opens the student list for a tapped
 * course. onCreate reads userType, module and uid from the intent extras and the stored auth key,
 * wires up the spinner and list, then getAcademicYear posts the getAcademicYears tag to
 * appconfig.api_url. The response fills parallel name and key lists behind the spinner. A spinner
 * selection makes onItemSelected post get_course_list for the chosen key, and parse_data appends
 * the returned courses to models for BatchListAdapter. Network failures are shown through Warning,
 * whose retry callback restarts from the academic-year request.
 */
package menu_items;

import Database.SessionManager;

import adapter.BatchListAdapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import support.FontTypeface;
import support.Warning;

public class list_courses extends AppCompatActivity implements
        AdapterView.OnItemClickListener,
        Warning.callback,
        AdapterView.OnItemSelectedListener {

    /**
     * Read from the intent extras. When module is null, a non-null value makes back and up
     * navigation reopen UserHomeActivity instead of just finishing.
     */
    private String INTENT_TEACHER_PROFILE;
    private TextView txt_empty;
    ListView listview;
    private String userType, uid, module;
    private BatchListAdapter adapter;
    Bundle extras;
    ProgressBar progressBar;
    private String auth_key;
    private Warning warning;
    private LinearLayout root,spinner_layout;
    private Spinner academic_year_spinner;
    /**
     * BatchListAdapter is given this same list. parse_data appends to it and connect_to_server
     * clears it, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<list_student_model> models = new ArrayList<>();
    /**
     * academic_year_list and academic_year_ids are parallel: index i of each comes from the same
     * academicYears entry, so a spinner position maps straight to its key.
     */
    ArrayList<String> academic_year_list = new ArrayList<>();
    ArrayList<String> academic_year_ids = new ArrayList<>();
    private ArrayAdapter adapter_academic_year;
    /**
     * Set only when a response contains academicYears; onItemSelected reads its length to decide
     * whether to load courses.
     */
    private JSONArray academic_year_json_array;
    private String academic_year_id;
    private FontTypeface typeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;

    int check = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are read, so this activity's strings and
        // layouts use the language saved in SessionManager.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {

        // The saved language code becomes both the JVM default locale and the configuration
        // locale. API 24 and later get a new configuration context; older versions have their
        // shared resources updated in place.
        String lang = new SessionManager(context).get_language();
        Locale locale = new Locale(lang);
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

        // The incoming context is left as it is; only the returned context carries the new locale.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the context's own Resources configuration, which is why the same context is
        // returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The views looked up below come from batch_list, so it must be set before any
        // findViewById call.
        setContentView(R.layout.batch_list);

        root =(LinearLayout)findViewById(R.id.root);
        // Warning draws its messages into root and calls retry on this activity.
        warning = new Warning(this,root,this);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        txt_empty = (TextView) findViewById(R.id.empty);
        academic_year_spinner= (Spinner)findViewById(R.id.academic_year_spinner);
        spinner_layout=(LinearLayout)findViewById(R.id.spinner_layout);
        SharedPreferences spf = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // Falls back to an empty string if no key has been stored. The value is sent unchanged as
        // the Authorization-Key header of both requests.
        auth_key = spf.getString("AUTH_KEY", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.batches));

        extras = getIntent().getExtras();
        // extras is dereferenced without a null check, so the launching intent must carry an
        // extras bundle.
        userType=extras.getString("userType");
        module=extras.getString("module");
        uid=extras.getString("uid");
        // Backs the spinner with academic_year_list. Both overrides restyle the default text row
        // to be centred, 13sp and a fixed colour, in the closed spinner and in its drop-down
        // alike.
        adapter_academic_year=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,academic_year_list){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                try {
                    view = super.getView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException e) {
                    view = null;
                }

                // The cast relies on simple_list_item_1's root view being a TextView.
                TextView textView = (TextView) view;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(13);
                textView.setTextColor(Color.parseColor("#4e565c"));
                return view;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = null;
                try {
                    view = super.getDropDownView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException e) {
                    view = null;
                }

                TextView textView = (TextView) view;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(13);
                textView.setTextColor(Color.parseColor("#4e565c"));
                return view;
            }
        };
        academic_year_spinner.setAdapter(adapter_academic_year);
        academic_year_spinner.setOnItemSelectedListener(this);
        // Starts the chain: the years response fills the spinner, and the spinner's selection then
        // triggers the course request.
        getAcademicYear();
        INTENT_TEACHER_PROFILE = extras.getString("INTENT_TEACHER_PROFILE");
        // Volley delivers responses on the main thread after onCreate returns, so adapter exists
        // before connect_to_server can touch it.
        adapter = new BatchListAdapter(this,models,auth_key);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }
     /**
      * Clears the previous years so a retry does not append duplicates, then queues a POST with
      * uid and the getAcademicYears tag. On success the lists are refilled and the spinner adapter
      * is notified. An empty academicYears array hides the spinner and list and shows a
      * no-academic-year warning. A response without academicYears shows a no-data warning, and a
      * network error shows the connection warning with retry.
      */
     private void getAcademicYear(){
        try {
            if (!academic_year_list.isEmpty()) {
                academic_year_list.clear();
                academic_year_ids.clear();
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {

                try {
                    JSONObject jsonObject2 = new JSONObject(responce);
                    // These are shown before the payload is checked; the branches below hide them
                    // again when there is nothing to show.
                    listview.setVisibility(View.VISIBLE);
                    txt_empty.setVisibility(View.GONE);
                    spinner_layout.setVisibility(View.VISIBLE);
                    if(jsonObject2.has("academicYears")){
                        academic_year_json_array = jsonObject2.getJSONArray("academicYears");
                        // Example: an entry {"name":"A","key":"k1"} adds "A" at index 0 of
                        // academic_year_list and "k1" at index 0 of academic_year_ids.
                        for (int i = 0; i < academic_year_json_array.length(); i++) {
                            academic_year_list.add(academic_year_json_array.getJSONObject(i).getString("name"));
                            academic_year_ids.add(academic_year_json_array.getJSONObject(i).getString("key"));
                        }
                        if(academic_year_json_array == null){
                            Log.e("error","1");
                            spinner_layout.setVisibility(View.GONE);
                            listview.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
                        }
                        if(academic_year_json_array.length() == 0){
                            Log.e("error","2");
                            spinner_layout.setVisibility(View.GONE);
                            listview.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            warning.show(getResources().getString(R.string.no_data),getResources().getString(R.string.no_academic_year_found),1);
                        }
                        // The spinner redraws its rows only after this notification.
                        adapter_academic_year.notifyDataSetChanged();

                    }else {
                        Log.e("error","3");
                        spinner_layout.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                        warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
                    }
                } catch (JSONException e) {
                    // A malformed body, or an entry lacking name or key, is only logged. Entries
                    // added before the failure stay in the lists.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("tag","getAcademicYears");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // The shared queue sends the request asynchronously; onResponse or onErrorResponse runs
        // later.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Clears the current course rows at once, so the previous year's courses disappear while the
     * selected year loads. It then posts get_course_list with uid and academic_yr, and hands the
     * response to parse_data.
     */
    private void connect_to_server(final String academic_year_id){
        progressBar.setVisibility(View.VISIBLE);
        try {
            if (!models.isEmpty()) {
                models.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                // The bar is hidden before parsing, so it is gone even when parse_data fails.
                progressBar.setVisibility(View.GONE);
                parse_data(responce);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // academic_yr carries the method parameter, which shadows the field of the same
                // name.
                if (academic_year_ids != null){
                    map.put("academic_yr",  academic_year_id);
                }
                map.put("uid", uid);
                map.put("tag","get_course_list");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Requires a courses array; without one, the exception is caught and logged and the list is
     * left unchanged. An empty array shows the no-batches text and hides the list. Otherwise each
     * entry becomes a list_student_model with id and name, plus is_class_teacher and course_name
     * only when present.
     */
    void parse_data(String responce){
        String data = responce;
        Log.e("data",data);
        spinner_layout.setVisibility(View.VISIBLE);
        try {
            JSONObject json = new JSONObject(data);
            JSONArray list = json.getJSONArray("courses");
            if (list.length() == 0){
                Log.e("length",""+list.length());
                txt_empty.setText(getString(R.string.no_batches_available));
                txt_empty.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
            if (list.length() > 0){
                txt_empty.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
            for(int i = 0; i < list.length(); i++){
                JSONObject object = list.getJSONObject(i);
                list_student_model model = new list_student_model();
                // getInt and getString throw if id or name is missing, which ends the loop.
                // Courses added before that stay in models, but the notifyDataSetChanged below is
                // skipped.
                model.setId(object.getInt("id"));
                    model.setName(object.getString("name"));
                if (object.has("is_class_teacher")){
                    model.setIs_class_teacher(object.getString("is_class_teacher"));
                }
                if(object.has("course_name")){
                    model.setCourse_name(object.getString("course_name"));
                }
                models.add(model);
            }
            // Needed because models is changed in place and BatchListAdapter reads the same list.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes models directly, so the list rows must be in the same order as
        // models.
        Log.e("id = ", ""+models.get(i).getId());
        Intent intent = new Intent(this,student_list.class);
        intent.putExtra("module","courses_teacher");
        // The id is sent as a string, so course 12 becomes "12". module is always courses_teacher
        // for this screen.
        intent.putExtra("course_id",""+models.get(i).getId());
        intent.putExtra("uid",extras.getString("uid"));
        intent.putExtra("userType",userType);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this activity and opens UserHomeActivity on its modules tab.
        // CLEAR_TOP removes any activities stacked above an existing UserHomeActivity.
        if(item.getItemId() == R.id.homeMenu){
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            // Any other item, including the toolbar up arrow, follows the back-key rule. It
            // finishes when a module was passed. Otherwise it opens UserHomeActivity with the help
            // extra when INTENT_TEACHER_PROFILE was passed, and finishes when neither was.
            if (module!= null){
                finish();
            }else {
                if (INTENT_TEACHER_PROFILE!= null){
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }else {
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (module!= null){
            finish();
        }else {
            if (INTENT_TEACHER_PROFILE!= null){
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else {
                finish();
            }
        }
    }

    @Override
    public void retry() {
        // Warning callback: removes the message and restarts from the academic-year request, which
        // clears and reloads the spinner data.
        warning.remove();
        getAcademicYear();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Checks the last years response; when it held any years, the spinner position picks the
        // matching key from academic_year_ids and that year's courses are loaded.
        if (academic_year_json_array.length()>0){
            academic_year_id = academic_year_ids.get(academic_year_spinner.getSelectedItemPosition());
            Log.e("selectid2 ",""+ academic_year_id);
            connect_to_server(academic_year_id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
