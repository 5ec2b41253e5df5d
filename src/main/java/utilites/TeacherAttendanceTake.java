/*
 * Runs a screen that lists a department's employees with their attendance and leave details for
 * one day, fetched from the server in two stages. A first POST at level 1 fills the department
 * spinner, and a second POST at level 2 loads the employees for the chosen department and date.
 * The date can be stepped by one day, picked from a calendar dialog, or passed in through the
 * launching intent. The department, the date and a request counter are shared by the spinner, date
 * and retry handlers, and only the newest employee request may refresh the list, which a search
 * box can then filter.
 */
package utilites;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.teacher_attendance_adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import data.FeedItem_attendance;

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

public class TeacherAttendanceTake extends AppCompatActivity implements View.OnClickListener,Warning.callback, View.OnTouchListener, AdapterView.OnItemSelectedListener,SearchView.OnQueryTextListener {

    private FontTypeface typefaces;
    private Toolbar toolbar;
    private SQLiteHandler db;
    /**
     * Row read from the local SQLite user table; only its "uid" value is kept and sent with every
     * request.
     */
    private HashMap<String, String> user;
    private String uid;
    private String imagePath;
    /**
     * Parallel to departments_id: index n of one list names the department whose server id is at
     * index n of the other, and index 0 is the "select department" placeholder.
     */
    ArrayList<String> departments_list = new ArrayList<>();
    ArrayList<String> departments_id = new ArrayList<>();
    private android.widget.ArrayAdapter adapter_department;
    /**
     * Set only by setdate(), which onCreate calls before any click can reach onClick; the local
     * myCalendar in onCreate does not set this field.
     */
    private Calendar myCalendar;

    private String absent_leave_type_id;
    private String absent_reason;
    private String absent_leave_type;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private String timestamp_start_date;
    private TextView emptyTextView;
    private ProgressDialog progressDialog;
    private ListView listView;
    private teacher_attendance_adapter listAdapter;
    /**
     * Incremented on each employee request so that a late response for an older date or department
     * is dropped instead of replacing the current list.
     */
    private int request_seq = 0;
    private ImageView empty;
    private ProgressDialog dialog;
    boolean no_data;
    private RadioButton rb;
    private LinearLayout root;
    JSONArray departments_json ;
    private ProgressBar progressBar;
    private Warning warning;
    private Calendar newdate;

    /**
     * timestamp always holds the selected day as yyyy-MM-dd, the format both sent to the server
     * and parsed back by onClick.
     */
    private String teacher_id,timestamp ,department_id ,department_name,push_department_id;
    private ProgressDialog dialog_progress;
    private SimpleDateFormat dateFormatter_timestamp,date_view_format;
    private String auth_key;
    private List<FeedItem_attendance> items;
    Spinner spinner_departments;
    TextView date_picker_view,plus_date,minus_date;
    private DatePickerDialog date_start;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource lookup, so layouts and strings inflated later
        // use the language saved in the session.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {

        SessionManager session = new SessionManager(context);
        String language=session.get_language();

        // Locale.setDefault also changes the locale that the SimpleDateFormat instances built
        // later in onCreate pick up.
        Locale newLocale = new Locale(language);;
        Locale.setDefault(newLocale);

        // API 24 and above get a new configuration context; older versions change the shared
        // Resources configuration in place and keep the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, newLocale);
        }

        return updateResourcesLocaleLegacy(context, newLocale);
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
        setContentView(R.layout.teacher_attendance_list);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        // Two formats are kept: dd MMM yyyy for the label shown to the user and yyyy-MM-dd for the
        // request parameter and for parsing.
        date_view_format = new SimpleDateFormat("dd MMM yyyy");
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
        // Sent as the Authorization-Key header on both requests; an empty string is used when
        // nothing has been stored.
        auth_key = getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "");
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        emptyTextView.setTypeface(subheaderTypeface);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog_progress = new ProgressDialog(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.submitting_attendance));
        progressDialog.setCancelable(false);

        date_picker_view = (TextView) findViewById(R.id.date_picker_view);
        plus_date = (TextView) findViewById(R.id.plus_date);
        minus_date = (TextView) findViewById(R.id.minus_date);
        plus_date.setOnClickListener(this);
        minus_date.setOnClickListener(this);

        spinner_departments = (Spinner) findViewById(R.id.spinner_departments);
        Bundle extras = getIntent().getExtras();

        db = new SQLiteHandler(getApplicationContext());
        // The handler is closed right after the single read, since only uid is needed here.
        user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

        // Every value is optional in the extras; a missing department_id leads the employee
        // request to send "-1".
        timestamp = extras.getString("timestamp");
        department_id = extras.getString("department_id");
        department_name = extras.getString("department_name");
        push_department_id = extras.getString("push_department_id");
        teacher_id = extras.getString("teacher_id");

        final Calendar myCalendar = Calendar.getInstance();

        try {

            // A passed-in timestamp is only reformatted for display; without one, today's date
            // becomes the current day for both the label and the request.
            if (timestamp != null) {
                Date date = dateFormatter_timestamp.parse(timestamp);
                String mydate = date_view_format.format(date);
                date_picker_view.setText(mydate);
            }
            else{
                timestamp = dateFormatter_timestamp.format(myCalendar.getTime());
                date_picker_view.setText(date_view_format.format(myCalendar.getTime()));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("ok", timestamp +department_id);
        // Must run before the first touch or click, because it builds date_start and sets the
        // myCalendar field that onClick uses.
        setdate();
        date_picker_view.setOnTouchListener(this);
        // Adapter over departments_list itself, so connect_server only has to append to the list
        // and call notifyDataSetChanged to update the spinner.
        adapter_department = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, departments_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = null;
                try {
                    // An index that falls outside the list is swallowed here, leaving v as null
                    // for the casts that follow.
                    v = super.getView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException a) {
                }
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextSize(16);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = null;
                try {
                    v = super.getDropDownView(position, convertView, parent);
                } catch (ArrayIndexOutOfBoundsException a) {
                }
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };
        spinner_departments.setAdapter(adapter_department);
        spinner_departments.setOnItemSelectedListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.newslist);
        items = new ArrayList<>();
        JSONObject attendancejson = new JSONObject();

        // The department and employee requests are sent together; the employee list for the
        // passed-in department does not wait for the spinner to fill.
        connect_server();

        connect_to_server(timestamp,department_id);




    }

    // Loads the employees of a department for the given date (level 2)
    public void connect_to_server(final String timestamp,final String department_id)
    {
        // The seq value captured here is compared with request_seq when the reply arrives; for
        // example, after two quick date changes the reply to request 1 is ignored because
        // request_seq is already 2.
        final int seq = ++request_seq;
        progressBar.setVisibility(View.VISIBLE);
        try {
            // Clearing before the reply comes in removes the old rows as soon as a new date or
            // department is requested.
            if (!items.isEmpty()) {
                items.clear();
            }
        } catch (Exception e) {

        }
        StringRequest findroom_req = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner is hidden for any reply, even one that the sequence check then
                // drops.
                progressBar.setVisibility(View.GONE);
                if(response!=null && seq == request_seq)
                parsejson(response, timestamp);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                // Shows the Warning panel whose retry button calls back into retry() on this
                // activity.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Log.e("values", "batch_id " + department_id);
                Map<String, String> params = new HashMap<>();

                params.put("tag", "teacher_attendance");
                params.put("uid", uid);
                params.put("level","2");
                // "-1" is the same id as the placeholder at spinner position 0, so no department
                // and the "select" entry send the same value.
                params.put("department_id",department_id != null ? department_id : "-1");
                params.put("date",timestamp);
                Log.e("date"," "+timestamp);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }


        };


        appcontroller.getInstance().addToRequestQueue(findroom_req);
    }

    /**
     * Rebuilds items from a level 2 reply and always installs a fresh adapter at the end, even
     * after a JSON error, so the list shows whatever employees were parsed before the error.
     */
    void parsejson(String json,String timestamp)

    {

        try {
            if (!items.isEmpty()) {
                items.clear();
            }

        }
        catch (Exception e){}

        emptyTextView.setVisibility(View.GONE);
        Log.e("teachers", json);
        try {
            JSONObject timetablejson = new JSONObject(json);
            // A reply without "flag" leaves the list empty without any message; flag 0 carries
            // employees and any other flag may carry a message.
            if (timetablejson.has("flag")) {
                if (timetablejson.getInt("flag") == 0) {
                    JSONArray employees = timetablejson.getJSONArray("employees");
                    // An empty array still reaches the adapter code below, so the list is reset
                    // while the "no teachers" text is shown.
                    if (employees.length() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                        emptyTextView.setText(getString(R.string.no_teachers));
                    }
                    for (int i = 0; i < employees.length(); i++) {
                        JSONObject std_obj = (JSONObject) employees.get(i);
                        FeedItem_attendance item = new FeedItem_attendance();
                        item.setId(std_obj.getInt("id"));
                        if (std_obj.has("name"))
                            item.setName(std_obj.getString("name"));
                        if (std_obj.has("employee_no")) {
                            item.setEmployee_no(std_obj.getString("employee_no"));
                        }
                        // Read before the has() check below, so an employee without is_leave
                        // raises JSONException and stops the loop at that entry.
                        int is_present=std_obj.getInt("is_leave");

                        if(std_obj.has("is_leave"))
                        {
                            item.setIs_present(String.valueOf(std_obj.getInt("is_leave")));
                        }


                        if(std_obj.has("absent_leave_type"))
                        {
                            // The leave type name is stored in late_note rather than through a
                            // setter.
                            item.late_note=std_obj.getString("absent_leave_type");
                        }
                        if(std_obj.has("absent_leave_type_id"))
                        {
                            item.setAbsent_leave_type_id(std_obj.getString("absent_leave_type_id"));
                        }
                        if(std_obj.has("absent_reason"))
                        {
                            item.setReason(std_obj.getString("absent_reason"));
                        }

                        if(std_obj.has("is_half_day"))
                        {
                            item.setIs_half_day(String.valueOf(std_obj.getInt("is_half_day")));
                        }
                        if(std_obj.has("half"))
                        {
                            item.setHalf_type(String.valueOf(std_obj.getInt("half")));
                        }
                        // Every row gets the day it was loaded for, taken from the request's
                        // timestamp and not from the field.
                        if(timestamp!=null)
                        {
                            item.setDate(timestamp);
                        }
                        if (std_obj.has("image")) {
                            imagePath = std_obj.getString("image");
                            item.setImage(imagePath);
                        }
                        RadioButton rdb=new RadioButton(this);
                        rdb.setChecked(true);

                        // is_leave 0 marks the row present and 1 marks it late; any other value,
                        // for example 2, leaves both flags false.
                        item.present_=(is_present==0)?true:false;
                        item.late_=(is_present==1)?true:false;
                        // One checked RadioButton is passed for all three slots of the row.
                        item.setradiobutton(rdb,rdb,rdb);

                        items.add(item);
                    }
                }
                else if (timetablejson.has("message")){
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText(timetablejson.getString("message"));
                }
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

        // The adapter also receives auth_key, and set_items hands it the same list object that
        // this activity keeps clearing and refilling.
        listAdapter=new teacher_attendance_adapter(TeacherAttendanceTake.this, items,auth_key);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listAdapter.set_items(items);

    }



    @Override
    public void onClick(View v) {

        int id=v.getId();
        // Locale.US here gives English month names on stepped dates, while the picker and onCreate
        // use the session-locale date_view_format.
        SimpleDateFormat date_format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date date=null;
        try {
            // The current day is read back from the timestamp string, so stepping starts from
            // whatever date the picker or a previous step left.
            date=dateFormatter_timestamp.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        myCalendar.setTime(date);
        if(id==R.id.plus_date)
        {
            // Clearing teacher_id marks that the shown day no longer comes from the intent.
            teacher_id=null;
            // Calendar.add carries across month and year ends, so stepping forward from the last
            // day of a month gives the first day of the next.
            myCalendar.add(Calendar.DATE,1);
            timestamp=dateFormatter_timestamp.format(myCalendar.getTime());
            date_picker_view.setText(date_format.format(myCalendar.getTime()));
            Log.e("haha = ",department_id+"");
            connect_to_server(timestamp,department_id);
            adapter_department.notifyDataSetChanged();

        }
        if(id==R.id.minus_date)
        {
            teacher_id=null;
            myCalendar.add(Calendar.DATE,-1);
            timestamp=dateFormatter_timestamp.format(myCalendar.getTime());
            date_picker_view.setText(date_format.format(myCalendar.getTime()));
            connect_to_server(timestamp,department_id);
            adapter_department.notifyDataSetChanged();

        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is left to its SearchView; homeMenu goes back to the home screen's
        // modules tab and every other item, including the up arrow, asks for confirmation first.
        if(item.getItemId()!=R.id.search){
        if(item.getItemId()==R.id.homeMenu) {
            finish();
            Intent i=new Intent(this,UserHomeActivity.class);
            // CLEAR_TOP reuses an existing home activity in the back stack and removes the screens
            // above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in,R.anim.out);


        }
        else
        {
               exit_dialog();

        }
        }
        return super.onOptionsItemSelected(item);

    }
    /**
     * OK closes this screen; Cancel only dismisses the dialog and keeps the list as it is.
     */
    void exit_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setTitle(getString(R.string.confirmation));
        builder.setMessage(getString(R.string.quit_from_Attendance));
        builder.show();
    }


    @Override
    public void retry() {
        warning.remove();
        // departments_id stays empty only when the department request failed before any reply,
        // because a reply always adds the placeholder; skipping the reload otherwise keeps the
        // spinner from getting duplicate entries.
        if (departments_id.isEmpty()) {
            connect_server();
        }
        connect_to_server(timestamp,department_id);
    }
    void setdate()
    {  myCalendar = Calendar.getInstance();
        date_start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                newdate = Calendar.getInstance();
                newdate.set(year, monthOfYear, dayOfMonth);
                // A picked date replaces the current day for later steps and requests, and then
                // reloads the employees at once.
                timestamp_start_date = dateFormatter_timestamp.format(newdate.getTime());
                timestamp = dateFormatter_timestamp.format(newdate.getTime());
                date_picker_view.setText(date_view_format.format(newdate.getTime()));
                Log.e("inside","setdate");
                connect_to_server(timestamp, department_id);
            }

        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        teacher_id=null;
        // Runs for any touch on the date label, and returning false lets the view handle the event
        // as well.
        date_start.show();

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The guard skips selections made while the lists are still empty; since the lists run in
        // parallel, position 0 yields "-1".
        if (!departments_id.isEmpty()) {
            department_id=departments_id.get(spinner_departments.getSelectedItemPosition());
            Log.e("selectid2 ",""+department_id);
            connect_to_server(timestamp,department_id);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    // Loads the department list for the spinner (level 1)
    private void  connect_server(){
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        StringRequest findroom_req = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("output", response);

                dialog.dismiss();

                try {
                    // The placeholder is added before the reply is parsed, so even a reply that
                    // fails to parse leaves one entry and a non-empty id list.
                    departments_list.add(getResources().getString(R.string.select_department));
                    departments_id.add("-1");
                    JSONObject department = new JSONObject(response);
                    if (department.has("departments")) {
                        departments_json = department.getJSONArray("departments");
                        for (int i = 0; i < departments_json.length(); i++) {
                            departments_list.add(departments_json.getJSONObject(i).getString("name"));
                            departments_id.add(departments_json.getJSONObject(i).getString("id"));
                        }
                        if (department_id != null) {
                            // Selecting by the passed-in name triggers onItemSelected, which sends
                            // a further employee request for that department's id.
                            spinner_departments.setSelection(departments_list.indexOf(department_name));

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Log.e("error", "1");
                }
                // A size of one means the server gave no departments beyond the placeholder.
                if (departments_list.size() == 1) {
                    no_data = true;
                }
                adapter_department.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();

                Log.e("error", "2");
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "teacher_attendance");
                params.put("uid", uid);
                params.put("level","1");
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };

        // Five-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits five seconds.
        findroom_req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

        appcontroller.getInstance().addToRequestQueue(findroom_req);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_home_menu,menu);




        // Both query callbacks filter the adapter that parsejson installed last.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {

        // A true result from filiter is handled as no match, hiding the list behind the "no
        // results" text.
        if(listAdapter!=null && listAdapter.filiter(query))
        {
            emptyTextView.setText(getString(R.string.no_results_found));
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
        else
        {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // An empty query always hides the empty text, even when filiter reported no match.
        if(query.length()==0){
            emptyTextView.setVisibility(View.GONE);
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each keystroke using the same rules as submit, so the list follows the text
        // as it is typed.
        if(listAdapter!=null && listAdapter.filiter(newText))
        {
            emptyTextView.setText(getString(R.string.no_results_found));

            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
        else
        {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if(newText.length()==0) {
            emptyTextView.setVisibility(View.GONE);
        }
        return false;
    }



}
