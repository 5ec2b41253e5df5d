/*
 * Shows one teacher's subject-wise attendance periods for a chosen date, in the user's saved
 * language. onCreate reads the uid from the local database, the auth key from shared preferences
 * and the start date from intent extras, falling back to today. It then sends two POST requests to
 * the same API endpoint: level 1 fills the teacher spinner for the department, and level 2 fetches
 * the periods for a date and teacher. Picking a date, tapping the plus or minus arrows, choosing a
 * teacher and retrying all go through connect_to_server. That method empties the shared
 * feedItemAttendances list, and parsejson refills it and binds a new adapter. The current date
 * lives in timestamp as yyyy-MM-dd, and the label shows it as dd MMM yyyy.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.TeacherSubjectAttendanceAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import data.FeedItem_attendance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class TeacherSubjectWiseAttendance extends AppCompatActivity implements Warning.callback, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Wraps the base context before any resources are loaded, so every getString in this activity
     * resolves in the language stored in the session.
     */
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the session's language code and makes it the JVM default. The default
     * matters here because date_view_format is created without an explicit locale, so
     * picker-chosen dates are labelled in that language, while the US-pinned formatters are not.
     */
    private Context updateBaseContextLocale(Context context) {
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

    /**
     * On API 24 and above, sets the locale on the configuration and returns a context created from
     * it, which becomes the activity's base context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before API 24, writes the locale into the Resources configuration in place and returns the
     * same context it was given.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    /**
     * A single progress dialog serves both startup requests, because connect_server replaces this
     * field before connect_to_server shows it; whichever response arrives first dismisses it.
     */
    private ProgressDialog dialog;
    private HashMap<String, String> user;
    TextView plus_date,minus_date;
    private LinearLayout root;
    private Warning warning;
    private FontTypeface typefaces;
    private SQLiteHandler db;
    int alreadyExecuted=1;
    int count = 0;
    /**
     * One layout manager instance is handed to the RecyclerView again on every parsejson call.
     */
    customLinear_layout layout = new customLinear_layout(this);
    private RecyclerView recyclerview;
    /**
     * Shared row list: cleared when a level 2 request starts, filled by parsejson, and passed by
     * reference to each new adapter.
     */
    private ArrayList<FeedItem_attendance> feedItemAttendances ;
    private String uid,id_batch;
    private FrameLayout card_view;
    private TextView emptyTextView;
    private InputMethodManager inputManager;
    private Object timestamp_start_date;
    private SimpleDateFormat dateFormatter_timestamp,date_view_format;
    private TextView select_date_textview;
    private DatePickerDialog date_start;
    private Calendar calendar,newdate;
    /**
     * The selected date in yyyy-MM-dd form; requests, retries and the plus and minus day
     * arithmetic all start from this value.
     */
    private String timestamp;
    private Spinner spinner_select_teacher;
    private String auth_key,fullResponse="";
    private boolean flag=false,no_data;
    private ArrayAdapter adapter_teachers;
    private JSONArray teacher_json;
    private TeacherSubjectAttendanceAdapter adapter;
    private String push_timing_id="";
    /**
     * Non-null when the activity was opened from a notification; back and up navigation then go to
     * the home screen instead of just finishing.
     */
    private String NOTIFICATION_INTENT;
    /**
     * Empty until the spinner reports a selection; then it holds the id at the selected position,
     * which is "-1" for the placeholder entry.
     */
    private String teacher_id="";
    /**
     * Parallel lists: the name at index i belongs to the id at the same index in teachers_id, and
     * index 0 is the "select teacher" placeholder paired with "-1".
     */
    ArrayList<String> teachers_list = new ArrayList<>();
    ArrayList<String> teachers_id = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_subject_wise_attendance);
        dialog = new ProgressDialog(this);
        root = findViewById(R.id.root);
        warning = new Warning(this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        // The stored key, empty if none is saved, is sent as the Authorization-Key header on both
        // request types.
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        emptyTextView = findViewById(R.id.emptyTextView);
        select_date_textview=findViewById(R.id.select_date_textview);
        emptyTextView.setTypeface(headerTypeface);
        // TYPE_NULL stops the keyboard from opening on this field, so touching it only opens the
        // date picker through onTouch.
        select_date_textview.setInputType(InputType.TYPE_NULL);
        Toolbar mToolbar  = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.subject_wise_attendance));
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // date_view_format is used for the on-screen label after a picker selection, and
        // dateFormatter_timestamp is the yyyy-MM-dd form sent to the server.
        date_view_format= new SimpleDateFormat("dd MMM yyyy");
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
        Bundle extras=getIntent().getExtras();
        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        uid = user.get("uid");
        // The uid is copied out of the user map before the database handle is closed.
        db.close();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", java.util.Locale.US);
        Calendar myCalendar = Calendar.getInstance();
        // getExtras returns null when the starting intent has no extras, so these reads require
        // the activity to be started with a bundle.
        push_timing_id=extras.getString("class_timing_id");
        timestamp=extras.getString("timestamp");
        id_batch= extras.getString("department_id");
        NOTIFICATION_INTENT = extras.getString("NOTIFICATION_INTENT");
        try{
            // A yyyy-MM-dd extra is parsed and reformatted as dd MMM yyyy for the label. Without
            // the extra, both timestamp and the label are built from today's date.
            if(timestamp!=null){
                String date=formatter.format(dateFormatter_timestamp.parse(timestamp));
                select_date_textview.setText(date);
            }else {
                timestamp = dateFormatter_timestamp.format(myCalendar.getTime());
                select_date_textview.setText(formatter.format(myCalendar.getTime()));
            }
        }catch (ParseException e){
            e.printStackTrace();
        }

        Log.e("ok",timestamp+ id_batch);
        spinner_select_teacher = findViewById(R.id.spinner_select_teacher);
        plus_date=findViewById(R.id.plus_date);
        minus_date=findViewById(R.id.minus_date);
        plus_date.setOnClickListener(this);
        minus_date.setOnClickListener(this);
        card_view=findViewById(R.id.card_view);
        recyclerview=findViewById(R.id.recyclerview);
        feedItemAttendances = new ArrayList<FeedItem_attendance>();
        // The adapter is backed directly by teachers_list, so connect_server only has to append to
        // the list and call notifyDataSetChanged to refresh the spinner.
        adapter_teachers = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,teachers_list)
        {
            @Override
            public View getView(int position , View convertView, ViewGroup parent) {

                TextView view = null;
                try {
                    view = (TextView) super.getView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException e){}
                // Centres the closed spinner text and sets it to 16sp; the dropdown rows below are
                // only centred.
                view.setGravity(Gravity.CENTER);
                view.setTextSize(16);
                return view;
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                TextView view = null;
                try {

                    view = (TextView) super.getDropDownView(position, convertView, parent);

                } catch (ArrayIndexOutOfBoundsException e){}
                view.setGravity(Gravity.CENTER);
                return view;
            }
        };
        spinner_select_teacher.setAdapter(adapter_teachers);

        // Must run before the touch listener and the arrow clicks can fire, because onTouch shows
        // date_start and onClick reuses the calendar field created here.
        setdate();
        select_date_textview.setOnTouchListener(this);
        spinner_select_teacher.setOnItemSelectedListener(this);
        // The two requests run in parallel. The teacher list loads at level 1, while the period
        // list is requested at once with an empty employee_id.
        connect_server(id_batch);//get list data
        connect_to_server(timestamp,"");


    }

    @SuppressLint("SimpleDateFormat")
    public void connect_to_server(String date, String teacher_id) {
        // Bump a run counter, show the loading dialog, and empty the current rows so stale periods
        // are not shown while the new request is in flight.
        alreadyExecuted++;
        Log.e("calling","calling");
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        try {
            if (!feedItemAttendances.isEmpty()) {
                // The list is disabled while it is empty and waiting. It is re-enabled only on a
                // successful response and stays disabled after a network error.
                recyclerview.setEnabled(false);
                feedItemAttendances.clear();
            }
        }catch (Exception e){
            dialog.dismiss();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                recyclerview.setEnabled(true);
                dialog.dismiss();
                if (response != null) {
                    // The date and teacher_id passed into this call, not the current fields, are
                    // stamped onto each parsed row.
                    parsejson(response,date,teacher_id);
                }
                Log.e("log_res", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                recyclerview.setEnabled(false);
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                // The warning is given this activity as its callback, so its retry action lands in
                // retry() and repeats the request with the current timestamp and teacher_id.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers= new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body. The log prints the timestamp
                // field, while the body uses the date parameter captured by this request.
                Log.e("log_in","batch_id "+id_batch+" uid "+uid+"timestamp "+timestamp+ "teacher_id "+teacher_id);
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "teacher_subjectwise_attendance");
                params.put("date", date);
                params.put("level", "2");
                params.put("employee_id", teacher_id);
                return params;
            }

        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Turns a level 2 response into rows. A flag of 0 means success and the "timings" array is
     * read; any other flag shows the server's message. Each timing must have "id" (parsed as an
     * int) and "time". A JSONException partway through keeps the rows added so far. Whatever the
     * outcome, a new adapter is bound at the end.
     */
    private void parsejson(String response, String date, String teacherId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int flag = jsonObject.getInt("flag");
            if(flag==0){
                try {
                    card_view.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.GONE);
                    if (jsonObject.has("timings")) {
                        JSONArray array = jsonObject.getJSONArray("timings");
                        // Empty result: if the spinner is still on the placeholder, or nothing is
                        // selected, the user is asked to pick a teacher; otherwise a no-data text
                        // is shown.
                        if(array.length()==0) {
                            card_view.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                           if(spinner_select_teacher.getSelectedItem()==null || spinner_select_teacher.getSelectedItem().toString().equals(getString(R.string.select_teacher))){
                               emptyTextView.setText(getString(R.string.please_select_any_teacher));
                           }else {
                               emptyTextView.setText(getString(R.string.no_data));
                           }
                        }
                        // All other fields are optional and set only when present. is_present is
                        // read as an int and stored as its decimal string, so 1 becomes "1".
                        for (int i = 0; i < array.length(); i++) {
                            FeedItem_attendance item = new FeedItem_attendance();
                            String class_timing_id = array.getJSONObject(i).getString("id");
                            String timeStamp = array.getJSONObject(i).getString("time");
                            item.setId(Integer.parseInt(class_timing_id));
                            item.setTimeStamp(timeStamp);
                            if (array.getJSONObject(i).has("subject")) {
                                String subject = array.getJSONObject(i).getString("subject");
                                item.setSubject(subject);
                            }
                            if (array.getJSONObject(i).has("batch")) {
                                String batch = array.getJSONObject(i).getString("batch");
                                item.setBatch(batch);
                            }
                            if (array.getJSONObject(i).has("timetable_id")) {
                                item.setTimetable_id(array.getJSONObject(i).getString("timetable_id"));
                            }
                            if (array.getJSONObject(i).has("subject_id")) {
                                item.setSubject_id(array.getJSONObject(i).getString("subject_id"));
                            }
                            if (array.getJSONObject(i).has("weekday_id")) {
                                item.setWeekday_id(array.getJSONObject(i).getString("weekday_id"));
                            }
                            if (array.getJSONObject(i).has("absent_id")) {
                                String absent_id = array.getJSONObject(i).getString("absent_id");
                                item.setAbsent_id(absent_id);
                            }
                            if (array.getJSONObject(i).has("leave_type")) {
                                item.setLeave_type(array.getJSONObject(i).getString("leave_type"));
                            }
                            if (array.getJSONObject(i).has("leave_type_id")) {
                                item.setLeave_type_id(array.getJSONObject(i).getString("leave_type_id"));
                            }
                            if (array.getJSONObject(i).has("reason")) {
                                item.setReason(array.getJSONObject(i).getString("reason"));
                            }
                            if (array.getJSONObject(i).has("is_present")) {
                                item.setIs_present(array.getJSONObject(i).getInt("is_present")+"");
                            }
                            // Stamping each row with the request's date and teacher lets the
                            // adapter know which day and employee a row belongs to.
                            if(date!=null){
                                item.setDate(date);
                            }
                            if(teacherId!=null){
                                item.setTeacher_id(teacherId);
                            }
                            feedItemAttendances.add(item);
                            emptyTextView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("json","exception");
                }
            }else {
                if(jsonObject.has("message")){
                    emptyTextView.setVisibility(View.VISIBLE);
                    // This exact server message is swapped for the localised string, and any other
                    // message is shown as sent. Without a message key the views stay as they were.
                    if(jsonObject.getString("message").equals("Selected date is not a weekday")){
                        emptyTextView.setText(getString(R.string.Selected_date_is_not_a_weekday));
                    }else {
                        emptyTextView.setText(jsonObject.getString("message"));
                    }
                    card_view.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("json","exception");
        }
        // A fresh adapter is built on every response around the same list. swapAdapter with true
        // removes the existing item views, and notifyDataSetChanged then redraws the rows.
        adapter = new TeacherSubjectAttendanceAdapter(this, feedItemAttendances,auth_key,user.get("uid"), teacherId,recyclerview);
        recyclerview.setLayoutManager(layout);
        try {
            recyclerview.swapAdapter(adapter, true);
        }catch (Exception e){}
        adapter.notifyDataSetChanged();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_to_server(timestamp,teacher_id);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        date_start.show();
        return false;
    }

    /**
     * The picker opens on today's date, not on timestamp. onDateSet gets a 0-based month, which
     * Calendar.set also expects, so it is passed through unchanged.
     */
    void setdate(){
        calendar = Calendar.getInstance();
        date_start=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newdate = Calendar.getInstance();
                newdate.set(year, monthOfYear, dayOfMonth);
                timestamp_start_date=dateFormatter_timestamp.format(newdate.getTime());

                // A picked date updates timestamp and the label (in the session locale through
                // date_view_format), then reloads the periods for the current teacher.
                timestamp=dateFormatter_timestamp.format(newdate.getTime());
                select_date_textview.setText(date_view_format.format(newdate.getTime()));
                Log.e("inside","setdate");
                connect_to_server(timestamp,teacher_id);
            }

        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        teacher_id=teachers_id.get(spinner_select_teacher.getSelectedItemPosition());
        Log.e("selectid2 ",""+teacher_id);
        connect_to_server(timestamp,teacher_id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", java.util.Locale.US);
        Date date = null;
        try {
            date = dateFormatter_timestamp.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        if (id==R.id.plus_date) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            // The label here is formatted with the US-pinned formatter, unlike the picker path.
            select_date_textview.setText(formatter.format(calendar.getTime()));
                Log.e("haha = ",""+spinner_select_teacher.getSelectedItemPosition());
                connect_to_server(timestamp, teacher_id);

        }
        if (id==R.id.minus_date) {

            calendar.add(Calendar.DAY_OF_MONTH, -1);
            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            select_date_textview.setText(formatter.format(calendar.getTime()));
            connect_to_server(timestamp, teacher_id);
        }
    }

    /**
     * Every menu item, in practice the up arrow, goes here. When opened from a notification, it
     * starts a cleared task on the home screen, passing the modules tab id as a string in the
     * FRAGMENT extra; otherwise it just finishes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (NOTIFICATION_INTENT != null){
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed runs first and finishes this activity, then the same notification-aware
     * routing as the up arrow follows.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (NOTIFICATION_INTENT != null){
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            finish();
        }
    }

    /**
     * Loads the department's teachers with a level 1 request. It appends to teachers_list and
     * teachers_id without clearing them, so it relies on being called once, from onCreate. It also
     * replaces the shared dialog field.
     */
    private void connect_server(final String department_id) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("output", response);
                        dialog.dismiss();
                        try {
                            // The placeholder goes in first so that index 0 always pairs "select
                            // teacher" with the id "-1", even when parsing fails or there are no
                            // employees.
                            teachers_list.add(getResources().getString(R.string.select_teacher));
                            teachers_id.add("-1");
                            JSONObject json = new JSONObject(response);
                            if (json.has("employees")) {
                                teacher_json= json.getJSONArray("employees");
                                for (int i = 0; i < teacher_json.length(); i++) {
                                    teachers_list.add(teacher_json.getJSONObject(i).getString("name"));
                                    teachers_id.add(teacher_json.getJSONObject(i).getString("id"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Log.e("error","1");
                        }
                        // A size of 1 means only the placeholder was added, because the response
                        // held no employees or could not be parsed.
                        if(teachers_list.size()==1){
                            no_data=true;
                        }
                        adapter_teachers.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.e("error","2");
                    }
                }) {
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "teacher_subjectwise_attendance");
                params.put("uid", uid);
                params.put("department_id",department_id);
                params.put("level","1");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };
        // 5000 ms timeout, one retry and a backoff multiplier of 1.0. Volley grows the timeout by
        // timeout times multiplier, so the retry waits 10000 ms. The level 2 request sets no
        // policy and uses Volley's default.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
// Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

}
