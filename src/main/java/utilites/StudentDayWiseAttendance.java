/*
 * Lists a batch's students for one day with their attendance and leave details, letting the user
 * change the day with plus/minus buttons or a date picker. Every day change rewrites the timestamp
 * field (yyyy-MM-dd) and calls connect_to_server, which posts the user id, batch and date with the
 * stored auth key through Volley. The reply goes to parsejson, which rebuilds the student and
 * leave-type lists and installs a new student_attendance_adapter. A request counter lets only the
 * newest request's reply be parsed. The search view filters the adapter, and a network error shows
 * a Warning whose retry reloads the current day.
 */
package utilites;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.student_attendance_adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import data.FeedItem_attendance;
import data.LeaveTypeModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class StudentDayWiseAttendance extends AppCompatActivity implements View.OnClickListener, Warning.callback, View.OnTouchListener,SearchView.OnQueryTextListener{
    TextView date_picker_view, plus_date, minus_date;
    private SimpleDateFormat date_view_format, dateFormatter_timestamp;
    private String timestamp_start_date;
    private ListView listView;
    private TextView emptyTextView;
    private ImageView empty;
    private ProgressBar progressBar;
    /**
     * timestamp holds the selected day as yyyy-MM-dd; each date control rewrites it before
     * reloading, and retry reuses it.
     */
    private String auth_key,uid,batch_id,timestamp,teacher_id,imagePath;
    private DatePickerDialog date_start;
    /**
     * calendar is created in setdate and reused by onClick to step the day, so setdate must run
     * before any plus/minus click.
     */
    private Calendar newdate,calendar;
    private Typeface headerTypeface,descriptionTypeface,subheaderTypeface,tagTypeface;
    private student_attendance_adapter listAdapter;
    /**
     * Incremented by each connect_to_server call; a reply is parsed only while its captured number
     * still equals this.
     */
    private int request_seq = 0;
    private Warning warning;
    private LinearLayout root;
    /**
     * Filled by parsejson and handed to the adapter by reference, so it is cleared in place rather
     * than replaced on each load.
     */
    private List<FeedItem_attendance> feedItemAttendances;
    private List<LeaveTypeModel> feedArray_leave_types;
    private FontTypeface typefaces;
    private ProgressDialog progressDialog,dialog_progress;
    private SQLiteHandler db;
    private HashMap<String, String> user;
    private RadioButton rb;
    private String absent_reason,absent_leave_type,absent_leave_type_id;
    private ProgressDialog dialog;
    boolean no_data;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resources load, so layouts and strings use the
        // session language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }


    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        // Setting the process default also makes the default-locale SimpleDateFormat objects built
        // later in onCreate use this language for month names.
        Locale.setDefault(locale);
        // API 24 and up get a new configuration context; older versions change the shared
        // Resources in place and keep the same context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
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
        setContentView(R.layout.students_daywise_attendance_list);
        root=(LinearLayout)findViewById(R.id.root);
        warning=new Warning(this,root,this);
        // Display uses dd MMM yyyy and the server value uses yyyy-MM-dd; parsing with one and
        // formatting with the other converts a day.
        date_view_format = new SimpleDateFormat("dd MMM yyyy");
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
        // This key is sent as the Authorization-Key header on every request.
        SharedPreferences pref =getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key= pref.getString("AUTH_KEY", "");
        emptyTextView=(TextView)findViewById(R.id.emptyTextView);
        emptyTextView.setTypeface(subheaderTypeface);

        Toolbar toolbar_layout = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        dialog_progress=new ProgressDialog(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.submitting_attendance));
        progressDialog.setCancelable(false);

        date_picker_view = (TextView)findViewById(R.id.date_picker_view);
        plus_date = (TextView)findViewById(R.id.plus_date);
        minus_date = (TextView)findViewById(R.id.minus_date);
        plus_date.setOnClickListener(this);
        minus_date.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        db= new SQLiteHandler(getApplicationContext());
        // Only uid is needed from the local user record, so the database is closed right after
        // reading it.
        user = db.getUserDetails();
        uid=user.get("uid");
        db.close();
        timestamp=bundle.getString("timestamp");
        batch_id=bundle.getString("batch_id");

        Calendar mcurrentDate = Calendar.getInstance();

        try {
            // A timestamp extra must be yyyy-MM-dd; without one, today fills both value and label.
            // If parsing fails, the label keeps its layout text while timestamp keeps the raw
            // extra.
            if(timestamp!=null){
                Date date= dateFormatter_timestamp.parse(timestamp);
                String str = date_view_format.format(date);
                date_picker_view.setText(str);
            }
            else {
                timestamp = dateFormatter_timestamp.format(mcurrentDate.getTime());
                date_picker_view.setText(date_view_format.format(mcurrentDate.getTime()));
            }
        }
        catch (ParseException e){
            e.printStackTrace();
        }

        Log.e("ok"," "+timestamp);

        // Must run before the touch listener and any click, since both use the calendar and
        // date_start it creates.
        setdate();
        date_picker_view.setOnTouchListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.newslist);
        // The lists must exist before the first request, because connect_to_server clears them.
        feedItemAttendances=new ArrayList<>();
        feedArray_leave_types = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        connect_to_server(timestamp);

    }

    public void connect_to_server(final String timestamp) {
        // Example: two quick plus taps send requests 1 and 2; if reply 1 arrives after the second
        // tap, seq 1 differs from request_seq 2 and it is dropped. Any reply still hides the
        // spinner.
        final int seq = ++request_seq;
        String endpoint = appconfig.api_url;
        progressBar.setVisibility(View.VISIBLE);
        try
        {
            // The backing lists are emptied while the new day's request is pending.
            if (!feedItemAttendances.isEmpty()) {
                feedItemAttendances.clear();
                feedArray_leave_types.clear();

            }}
        catch (Exception ee){
        }

        StringRequest registerrequest = new StringRequest(Request.Method.POST,endpoint,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                if (s != null && seq == request_seq) {
                    StudentDayWiseAttendance.this.parsejson(s,timestamp); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The error path does not compare seq, so an older request's failure also shows
                // the warning; its retry reloads the current timestamp.
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.e("volly", "Registration Error: " + error.getMessage()); }}  ) {



            @Override
            protected Map<String, String> getParams() {
                Log.e("values",batch_id);
                Map<String, String> params = new HashMap<>();
                params.put("tag", "add_attendance");
                params.put("uid", uid);
                params.put("level", "1");
                params.put("batch_id", batch_id);
                params.put("date", timestamp);
                Log.e("date"," "+timestamp);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                params.put("Authorization-Key",auth_key);

                return params;



            }};
        appcontroller.getInstance().addToRequestQueue(registerrequest);


        }


    /**
     * Runs on the main thread through Volley's listener; rebuilds both lists from one reply for
     * the given date and installs a fresh adapter.
     */
    void parsejson(String response,String date)
    {
        try{

            if (!feedItemAttendances.isEmpty()) {
                feedItemAttendances.clear();
                feedArray_leave_types.clear();

            } }
        catch (Exception ee){
        }
        emptyTextView.setVisibility(View.GONE);
        Log.e("teachers",response);

        try {
            JSONObject jsonObject= new JSONObject(response);
            // Only status 1 carries students; another status shows the server message if present,
            // and a reply without status leaves the list empty with no text shown.
            if(jsonObject.has("status")) {
                if (jsonObject.getInt("status") == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("students");


                    // An empty students array still goes on to read leave types and set an
                    // adapter, with the no-students text shown.
                    if(jsonArray.length()==0){emptyTextView.setVisibility(View.VISIBLE);emptyTextView.setText(getString(R.string.no_students)); }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        FeedItem_attendance feadItem = new FeedItem_attendance();
                        if (object.has("student_id")) {
                            feadItem.setId(Integer.parseInt(object.getString("student_id"))); }
                        if (object.has("name")) {
                            feadItem.setName(object.getString("name")); }
                        if (object.has("roll_no")) {
                            feadItem.setRoll_no(object.getString("roll_no")); }

                        // is_leave is read before its has check, so a missing or non-numeric value
                        // throws JSONException; the outer catch shows Data Error and rows parsed
                        // so far still reach the adapter.
                        final int is_leave = object.getInt("is_leave");
                        if(object.has("is_leave")){
                            // The raw is_leave number is stored as text in is_present.
                            feadItem.setIs_present(String.valueOf(object.getInt("is_leave")));

                        }
                        if (object.has("absent_leave_type")) {
                            // The leave type name goes into late_note, apart from its id below.
                            feadItem.late_note = object.getString("absent_leave_type"); }

                        if (object.has("absent_leave_type_id")) {
                            feadItem.setAbsent_leave_type_id(object.getString("absent_leave_type_id")); }

                        if (object.has("absent_reason")) {
                            feadItem.setReason(object.getString("absent_reason")); }

                        // Each row is tagged with the batch and the date this reply was requested
                        // for.
                        feadItem.setBatch(batch_id);

                        if(date!=null) {
                            feadItem.setDate(date);
                        }
                        if (object.has("path")) {
                            imagePath = object.getString("path");
                            feadItem.setImage(imagePath); }
                        // One checked RadioButton fills all three slots; present_ and late_ hold
                        // the real state, both false for any is_leave other than 0 or 1.
                        RadioButton rb = new RadioButton(this);
                        rb.setChecked(true);
                        // is_leave: 0 = present, 1 = late
                        feadItem.present_ = is_leave == 0;
                        feadItem.late_ = is_leave == 1;
                        feadItem.setradiobutton(rb, rb, rb);

                        feedItemAttendances.add(feadItem);
                    }
                    // Leave types have their own try, so a missing or malformed leave_type array
                    // keeps the students already read.
                    try {
                        JSONArray leave_types_Array=jsonObject.getJSONArray("leave_type");


                        for (int i = 0; i < leave_types_Array.length(); i++) {
                            JSONObject object = (JSONObject) leave_types_Array.get(i);
                            LeaveTypeModel leaveTypeModel=new LeaveTypeModel();
                            leaveTypeModel.setLeave_type_id(object.getString("type_id"));
                            leaveTypeModel.setLeave_type_name(object.getString("type"));
                            feedArray_leave_types.add(leaveTypeModel);

                        }



                    }catch (JSONException e)
                    {e.printStackTrace();
                        Log.e("Exception","two"+e.toString());}



                }


                else if (jsonObject.has("message")) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText(jsonObject.getString("message"));

                }}

        }
        catch (JSONException e)
        {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Data Error",Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
        // A new adapter is built on every load, even after a parse error, and gets the same list
        // instance through both the constructor and set_items.
        listAdapter=new student_attendance_adapter(this, feedItemAttendances,auth_key,feedArray_leave_types);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listAdapter.set_items(feedItemAttendances);


    }
    @Override
    public void onClick(View v) {

        int id = v.getId();
        Date date=new Date();
        // This label format is fixed to Locale.US, while onCreate and the picker format with the
        // default locale set in updateBaseContextLocale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);


        // Starts from timestamp, or from now if it is null or unparsable; Calendar.add then
        // carries across month and year ends.
        try {
            if(timestamp!=null)
                date= dateFormatter_timestamp.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(date);



        if (id == R.id.plus_date) {
            // teacher_id is reset on each day change.
            teacher_id = null;
            calendar.add(Calendar.DATE, 1);
            timestamp=dateFormatter_timestamp.format(calendar.getTime());
            date_picker_view.setText(sdf.format(calendar.getTime()));
            connect_to_server(timestamp);
        }
        if (id == R.id.minus_date) {
            teacher_id = null;
            calendar.add(Calendar.DATE, -1);
            timestamp=dateFormatter_timestamp.format(calendar.getTime());
            date_picker_view.setText(sdf.format(calendar.getTime()));
            connect_to_server(timestamp);




        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is handled by its SearchView, so nothing happens here.
        if(item.getItemId()==R.id.search) {
        }
        else if(item.getItemId()==R.id.homeMenu) {
            finish();

            // The FRAGMENT extra carries the tab's resource id as a string; CLEAR_TOP clears
            // activities above an existing home instance.
            Intent intent= new Intent(this,UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }

        else
        {
            // Any other item, including the toolbar up arrow enabled in onCreate, asks for
            // confirmation before leaving.
            exit_dialog();
        }
        return super.onOptionsItemSelected(item);    }


    void exit_dialog(){


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // OK finishes the activity; Cancel only dismisses the dialog.
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setTitle(getString(R.string.confirmation));

        alertDialog.setMessage(getString(R.string.quit_from_Attendance));

        alertDialog.show();

    }


    @Override
    public void retry() {
        // Called by Warning; removes it and reloads the day still held in timestamp.
        warning.remove();
        connect_to_server(timestamp);
    }

    void setdate(){
        calendar=Calendar.getInstance();
        // The picker is built once here, so it opens on the day setdate ran rather than on the
        // displayed day.
        date_start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newdate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.set, so it needs no adjustment.
                newdate.set(year, monthOfYear, dayOfMonth);
                timestamp_start_date = dateFormatter_timestamp.format(newdate.getTime());
                timestamp= dateFormatter_timestamp.format(newdate.getTime());

                date_picker_view.setText(date_view_format.format(newdate.getTime()));

                Log.e("inside","setdate");
                connect_to_server(timestamp);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        teacher_id = null;
        date_start.show();

        // Returning false leaves the touch event unconsumed, so the view still handles it.
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_home_menu, menu);
        // Both submitted and typed queries are routed to this activity.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Before the first reply there is no adapter, so the query is ignored.
        if (listAdapter == null)
            return false;
        // A true result from filiter is treated as no match: the list is hidden and the no-results
        // text shown.
        boolean check = listAdapter.filiter(query);
        if (check) {emptyTextView.setText(getString(R.string.no_results_found));
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
        // An empty query hides the text whatever filiter returned, while list visibility still
        // follows it.
        if(query.length()==0)
            emptyTextView.setVisibility(View.GONE);
        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (listAdapter == null)
            return false;
        // Same handling as submit, run on each text change so filtering follows typing.
        boolean check = listAdapter.filiter(newText);
        if (check) {emptyTextView.setText(getString(R.string.no_results_found));
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
        if(newText.length()==0)
            emptyTextView.setVisibility(View.GONE);

        return false;


    }
}
