/*
 * Lists the teacher's batches for one academic year chosen from a spinner, and loads both the
 * years and the batches from the app's API with Volley. onCreate reads the auth key from shared
 * preferences and the uid from the local SQLite store, then intili builds the views and calls
 * getAcademicYear. That response fills two parallel lists of year names and keys, and a spinner
 * selection maps its position to a key and calls connect_server. parse_data turns that response
 * into teacher_exam_model items shown by TeacherBatchAdapter. Network failures show a Warning
 * whose retry callback repeats whichever request is due.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.TeacherBatchAdapter;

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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import exams.teacher_exam_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.Warning;

public class TeacherBatches extends AppCompatActivity implements Warning.callback, AdapterView.OnItemSelectedListener {
  private String uid;
  /**
   * Created at construction and installed as the RecyclerView's layout manager in intili.
   */
  customLinear_layout layout;
  private String  INTENT_STUDENT_MODULE,auth_key;
  private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
  private ModuleFontTypeFace typeFace;
  /**
   * Parallel lists: index i in both comes from the same academicYears element, so a spinner
   * position indexes straight into academic_year_ids. They must be cleared and filled together.
   */
  ArrayList<String> academic_year_list, academic_year_ids;
  /**
   * Last academicYears array received; onItemSelected reads its length, so it has to be set before
   * a selection is handled.
   */
  private JSONArray academic_year_json_array;
  /**
   * Key of the selected year, sent as academic_yr and reused by retry.
   */
  private String academic_year_id;
  private Spinner academic_year_spinner;
  private ArrayAdapter adapter_academic_year;
  private LinearLayout spinner_layout,root;
  private Warning warning;
  /**
   * The lists start empty here so the spinner adapter built in intili can wrap academic_year_list
   * before any data arrives.
   */
  public TeacherBatches() {
    layout = new customLinear_layout(this);
    academic_year_list = new ArrayList<>();
    academic_year_ids = new ArrayList<>();
  }
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(updateBaseContextLocale(newBase));
  }
  /**
   * Same locale switch as the attendance chooser: the session language becomes the default locale
   * and the context's resource locale.
   */
  private Context updateBaseContextLocale(Context context) {
    SessionManager manager = new SessionManager(context);
    String lang = manager.get_language();
    Locale locale = new Locale(lang);
    Locale.setDefault(locale);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return updateResourcesLocale(context, locale);
    }
    return updateResourcesLocaleLegacy(context, locale);
  }
  @TargetApi(Build.VERSION_CODES.N)
  private Context updateResourcesLocale(Context context, Locale locale)
  {
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);
    return context.createConfigurationContext(configuration);
  }

  @SuppressWarnings("deprecation")
  private Context updateResourcesLocaleLegacy(Context context, Locale locale)
  {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    return context;
  }
  private RecyclerView listView;
  private TextView txt_empty;
  private ArrayList<teacher_exam_model> feedItemList;
  private TeacherBatchAdapter listAdapter;

  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_batches);
    typeFace = new ModuleFontTypeFace(this);
    headerTypeface = typeFace.getHeaderTypeface();
    subheaderTypeface = typeFace.getSubheaderTypeface();
    descriptionTypeface = typeFace.getDescriptionTypeface();
    // Mode 0 opens the preferences privately; when no key was stored, the default is an empty
    // string, which is then sent unchanged in every request header.
    SharedPreferences pref = getSharedPreferences("SHARE_KEY", 0);
    auth_key = pref.getString("AUTH_KEY", "");
    SQLiteHandler db = new SQLiteHandler(getApplicationContext());
    HashMap<String, String> user = db.getUserDetails();
    uid = user.get("uid");
    db.close();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Only whether this extra is present matters: non-null sends back and up to the home screen
      // instead of finishing.
      INTENT_STUDENT_MODULE = extras.getString("INTENT_STUDENT_MODULE");
    }
    intili();
  }
  private void intili() {
    root = (LinearLayout)findViewById(R.id.root);
    warning = new Warning(this,root,this);
    listView = (RecyclerView) findViewById(R.id.recyclerView);
    txt_empty = (TextView) findViewById(R.id.empty);
    academic_year_spinner = (Spinner) findViewById(R.id.academic_year_spinner);
    spinner_layout = (LinearLayout) findViewById(R.id.spinner_layout);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setTitle(getString(R.string.batches));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    //for academic year list
    adapter_academic_year = new ArrayAdapter(this, android.R.layout.simple_list_item_1, academic_year_list) {
      // Selected and drop-down views get the same style: centred, 13sp, fixed grey text.
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
          view = super.getView(position, convertView, parent);
        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        TextView pt = (TextView) view;
        pt.setGravity(Gravity.CENTER);
        pt.setTextSize(13);
        pt.setTextColor(Color.parseColor("#4e565c"));
        return view;
      }
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
          view = super.getDropDownView(position, convertView, parent);
        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        TextView pt = (TextView) view;
        pt.setGravity(Gravity.CENTER);
        pt.setTextSize(13);
        pt.setTextColor(Color.parseColor("#4e565c"));
        return view;
      }
    };
    academic_year_spinner.setAdapter(adapter_academic_year);
    academic_year_spinner.setOnItemSelectedListener(this);
    // The years request is asynchronous, so its response, and any selection it leads to, arrive
    // after feedItemList and listAdapter below have been created.
    getAcademicYear();
    //listAdapter
    feedItemList = new ArrayList<>();
    // parse_data refills this same feedItemList and then calls notifyDataSetChanged on this
    // adapter.
    listAdapter = new TeacherBatchAdapter(this, feedItemList,auth_key);
    listView.setLayoutManager(layout);
    try {
      listView.swapAdapter(listAdapter, true);
    } catch (Exception ignored) {
    }
  }
  /*
    all batches of the teacher for the given academic year
  * */
  private void connect_server(final String academic_year_id){

    // POSTs form parameters to the shared API URL; both outcomes hide the progress bar that retry
    // shows.
    StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {

        progressBar.setVisibility(View.GONE);
        Log.e("oko", response);

        if(response!=null){
          parse_data(response);
        }


      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("oko", "ok");

        progressBar.setVisibility(View.GONE);
        Log.d("volly", "Registration Error: " + error.getMessage());

        warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);

      }
    }) {

      @Override
      protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();

        if(academic_year_ids!=null){
          // The year key, the uid and the get_course_list tag together select which batches the
          // server returns.
          params.put("academic_yr",academic_year_id);
        }
        params.put("uid", uid);
        params.put("tag", "get_course_list");
        Log.e("oko",params.toString());
        return params;
      }
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        // Every request carries the stored auth key in this header.
        params.put("Authorization-Key", auth_key);
        return params;
      }
    };
    // set retry policy
    strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // The policy above gives each attempt a 5000 ms initial timeout with Volley's default retry
    // count and backoff multiplier; the request then goes onto the app-wide queue held by
    // appcontroller.
    appcontroller.getInstance().addToRequestQueue(strReq);
  }
  /**
   * Replaces feedItemList with the courses array of the response. Each element must carry id,
   * name, course_name and attendance_mode as strings and is_class_teacher as an int, which is
   * stored as text (1 becomes "1"). Any missing key or bad JSON ends in the catch, which returns
   * without notifying the adapter.
   */
  void parse_data(String response) {
    //clear list if it is not empty
    try {
      if (!feedItemList.isEmpty())
        feedItemList.clear();
    } catch (Exception ignored) {
    }
    try {
      JSONObject obj = new JSONObject(response);
      JSONArray feedObj = obj.getJSONArray("courses");
      // setEmptyText switches the empty label and the list before any item is added; with zero
      // courses the loop is skipped and the early return below follows.
      if (setEmptyText(feedObj.length())) {
        txt_empty.setText(getString(R.string.no_batches_available));
      }
      //getting json array for parse data
      for (int i = 0; i < feedObj.length(); i++) {

        teacher_exam_model item = new teacher_exam_model();

        JSONObject feedObj2 = (JSONObject) feedObj.get(i);
        Log.e("test",feedObj2.getString("id")); ;

        item.setId(feedObj2.getString("id"));
        item.setName(feedObj2.getString("name"));
        item.setCourse_name(feedObj2.getString("course_name"));
        item.setIs_class_teacher(String.valueOf(feedObj2.getInt("is_class_teacher")));
        item.setAttendance_mode(feedObj2.getString("attendance_mode"));

        feedItemList.add(item);
      }
      // Returns before notifyDataSetChanged when nothing was parsed.
      if (feedItemList.isEmpty()) {
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("okok", "error");
      return;
    }
    try {
      listAdapter.notifyDataSetChanged();
    } catch (Exception ignored) {
    }
  }
  /***
   * This function for set empty text on empty list view for empty data
   ***/
  private boolean setEmptyText(int size) {
    boolean setEmptyText = false;
    // A size of 0 shows the empty message and hides the list, and any other size does the reverse.
    // The return value tells the caller whether to set the empty text.
    switch (size) {
      case 0:
        setEmptyText = true;
        txt_empty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        break;
      default:
        txt_empty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    return setEmptyText;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // search does nothing; every other item, including the up arrow enabled in intili, takes the
    // same exit as back.
    switch (item.getItemId()) {
      case R.id.search:


        break;
      default:
        if(INTENT_STUDENT_MODULE!=null){
          Intent intent = new Intent(TeacherBatches.this, UserHomeActivity.class);
          // CLEAR_TOP returns to an existing UserHomeActivity on the back stack if there is one,
          // and FRAGMENT carries the modules tab id as text.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("help", "help");
          intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
          startActivity(intent);
          overridePendingTransition(R.anim.in, R.anim.out);
        }else{

          finish();
        }

    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {

    // Same choice as the up button; super.onBackPressed then runs in both branches.
    if(INTENT_STUDENT_MODULE!=null){
      Intent intent = new Intent(TeacherBatches.this, UserHomeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("help", "help");
      intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
      startActivity(intent);
      overridePendingTransition(R.anim.in, R.anim.out);
    }else{

      finish();
    }
    super.onBackPressed();

  }

  @Override
  public void retry() {

    warning.remove();
    progressBar.setVisibility(View.VISIBLE);
    if (academic_year_id != null && !academic_year_ids.isEmpty()) {
      connect_server(academic_year_id);
    } else {
      getAcademicYear();
    }
  }

  /**
   * Fetches academic years for the logged in user
   */
  private void getAcademicYear() {

    // clearing the previous academic years
    try {
      // Emptying both lists and notifying keeps the spinner from showing stale years while a new
      // load runs.
      if (!academic_year_list.isEmpty()) {
        academic_year_list.clear();
        academic_year_ids.clear();
        adapter_academic_year.notifyDataSetChanged();
      }
    } catch (Exception e) {
      progressBar.setVisibility(View.GONE);
    }

    // volley's inbuilt class
    // making fresh volley request and getting json
    StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {


        try {
          JSONObject obj = new JSONObject(response);

          // Visibility is reset first so that a retry after an empty or failed load shows the list
          // and the spinner again.
          listView.setVisibility(View.VISIBLE);
          txt_empty.setVisibility(View.GONE);
          spinner_layout.setVisibility(View.VISIBLE);

          if (obj.has("academicYears")) {
            academic_year_json_array = obj.getJSONArray("academicYears");
            // For [{"name":"A","key":"k1"},{"name":"B","key":"k2"}] the spinner shows A and B, and
            // position 1 maps to k2.
            for (int i = 0; i < academic_year_json_array.length(); i++) {

              academic_year_list.add(academic_year_json_array.getJSONObject(i).getString("name"));
              academic_year_ids.add(academic_year_json_array.getJSONObject(i).getString("key"));

            }
            if (academic_year_json_array == null) {
              Log.e("error", "1");
              spinner_layout.setVisibility(View.GONE);
              listView.setVisibility(View.GONE);
              progressBar.setVisibility(View.GONE);
              warning.show(getResources().getString(R.string.no_data), getString(R.string.no_data_description), 1);
            }
            // An empty array hides the spinner and the list and shows a no-academic-year warning.
            // A response without academicYears goes to the else branch and gets the generic
            // no-data warning.
            if (academic_year_json_array.length() == 0) {
              Log.e("error", "2");
              spinner_layout.setVisibility(View.GONE);
              listView.setVisibility(View.GONE);
              progressBar.setVisibility(View.GONE);
              warning.show(getResources().getString(R.string.no_data), getResources().getString(R.string.no_academic_year_found), 1);
            }
            // Refreshes the spinner with the new years; batches load only once onItemSelected runs
            // for a position.
            adapter_academic_year.notifyDataSetChanged();


          } else {
            Log.e("error", "3");
            spinner_layout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            warning.show(getResources().getString(R.string.no_data), getString(R.string.no_data_description), 1);

          }
        } catch (JSONException e) {
          e.printStackTrace();
        }


      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {

        progressBar.setVisibility(View.GONE);

        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);


      }
    }) {

      @Override
      protected Map<String, String> getParams() throws AuthFailureError {

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        // The years request sends only the uid and this tag.
        params.put("tag", "getAcademicYears");
        return params;
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization-Key", auth_key);
        return params;
      }
    };

    appcontroller.getInstance().addToRequestQueue(strReq);

  }
  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    // The position indexes academic_year_ids because both lists are filled in the same order, so
    // each new choice fetches that year's batches.
    if (academic_year_json_array.length() > 0) {
      //getting id of academic year for parse data
      academic_year_id = academic_year_ids.get(academic_year_spinner.getSelectedItemPosition());
      Log.e("selectid2 ", academic_year_id + "");
      connect_server(academic_year_id);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }
}
