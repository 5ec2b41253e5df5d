/*
 * An Android screen that shows events as markers on a month calendar, with a list below it for one
 * chosen day. onCreate reads the user from the local database and the auth key from preferences,
 * builds the views, may take a requested date from the launching intent, and then POSTs to the
 * API. parsejson stores every event in static_array, adds one calendar marker per event, and fills
 * the adapter's list with events on the requested date, or on today when no date was given. Day
 * clicks rebuild that list by matching marker ids against static_array. Back and Up both return to
 * UserHomeActivity, on a tab chosen by which intent extra was present.
 */
package fragments;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.event_recycle_adapter;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import data.event_model;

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

import support.Warning;

import utilites.add_event;

/**
 * The activity is its own listener for the arrow buttons and the add button (onClick), for the
 * Warning retry (retry) and for touches on the title (onTouch).
 */
public class event_calender extends AppCompatActivity implements View.OnClickListener,Warning.callback, View.OnTouchListener {
    private static final String TAG = "MainActivity";
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    private SimpleDateFormat dateFormatForDisplaying =  new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.US);;
    private CompactCalendarView compactCalendarView;
    /**
     * This is the day-level key used to compare dates without their time: the 5th day of the third
     * month formats as "05-3-" followed by the four-digit year. Two dates are the same day exactly
     * when their keys are equal.
     */
    private SimpleDateFormat dateFormatchecking =  new SimpleDateFormat("dd-M-yyyy",Locale.US);
    private SimpleDateFormat date_view_format = new SimpleDateFormat("dd MMM yyyy");
    private boolean shouldShow = false;
    private String INTENT_STUDENT_MODULE;
    private String INTENT_STUDENT_DASHBOARD ;
    private String timestamp_start_date;
    private String timestamp;
    private SimpleDateFormat dateFormatter_timestamp;
    /**
     * This parses the server's "startdate" as space-separated fields: year, short month name, day,
     * 12-hour hour, minute and AM/PM marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd hh mm a", Locale.US);
    ArrayList<String> events_lists=new ArrayList<>();

    /**
     * This is the list the adapter was built with, so it is changed in place (clear/add) and then
     * announced with notifyDataSetChanged rather than replaced.
     */
    ArrayList<event_model> arrayList=new ArrayList<>() ;
    /**
     * This holds every event parsed so far, for lookup by id when a day is clicked; parsejson only
     * appends to it.
     */
    ArrayList<event_model> static_array=new ArrayList<event_model>();
    RecyclerView listView;
    event_recycle_adapter adapter;
    ImageView previous,next;
    TextView  no_events;
    /**
     * dates holds the requested day, from the intent or the picker. datex is assigned in parsejson
     * only when dates is non-null, and its staying null is what turns on the fallback to today's
     * events.
     */
    private Date date1,datex,dates;
    private Calendar newdate;
    private String pushed_date;
    private String user_type;
    /*
     server connectivity
     */
    private String auth_key;
    private String uId;
    HashMap<String, String> user;
    TextView title_date;
    private Toolbar toolbar;
    /*
    no network connection
     */
    private  LinearLayout root;
    private LinearLayoutManager layout;
    /*
    super mode
     */
    private  String SUPER_ID;
    private Warning warning;
    private DatePickerDialog date_start;
    private Calendar calendar;

    /**
     * The base context is swapped for one carrying the session's language before any resources are
     * loaded, so strings and layouts of this screen use that language.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Locale.setDefault also changes the JVM default, which formatters created later without an
     * explicit locale pick up. The API level decides which of the two helpers applies the locale.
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

    /**
     * On N and later, a new context is created from a configuration holding the locale, and that
     * new context is returned.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before N, the shared Resources configuration is changed in place, and the same context is
     * returned.
     */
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
        setContentView(R.layout.events);
        root = (LinearLayout)findViewById(R.id.root);
        warning = new Warning(this,root,this);
        // uid from this row is what the events request sends; user_type controls the add button
        // below.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uId = user.get("uid");
        db.close();
        layout=new LinearLayoutManager(getApplicationContext());
        // A missing SUPER_ID preference reads as an empty string.
        SharedPreferences sp = this.getSharedPreferences("SUPER_MODE", 0);
        SUPER_ID = sp.getString("SUPER_ID", "");

        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);

        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = (shared.getString("AUTH_KEY", ""));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.events));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (RecyclerView) findViewById(R.id.listview);
        next = (ImageView) findViewById(R.id.next_button);
        previous = (ImageView) findViewById(R.id.prev_button);
        title_date = (TextView)findViewById(R.id.date_title);
        title_date.setOnTouchListener(this);
        no_events = (TextView)findViewById(R.id.no_events);
        final FloatingActionButton add_event = (FloatingActionButton) findViewById(R.id.add_event);
        add_event.setOnClickListener(this);
        // The add button stays visible only for user_type "4" when SUPER_ID is not "0". An empty
        // SUPER_ID therefore still shows it for that type.
        if(!user_type.equals("4")||SUPER_ID.equals("0")){
            add_event.setVisibility(View.GONE);
        }
        adapter = new event_recycle_adapter(this,arrayList);
        listView.setLayoutManager(layout);
        listView.setAdapter(adapter);
        // hide the add button while scrolling down, show it again otherwise
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list scrolled down.
                if (dy > 0) {
                    if (add_event.isShown())
                        add_event.hide(true);
                }
                else if(!add_event.isShown())
                    add_event.show(true);
            }
        });



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // This local calendar shadows the field; the title starts at today's date until an intent
        // date replaces it.
        Calendar calendar = Calendar.getInstance();
        title_date.setText(date_view_format.format(calendar.getTime()));
        next.setOnClickListener(this);
        previous.setOnClickListener(this);

        // The request is sent before the intent date is read. Volley posts its response to the
        // main thread, so parsejson runs only after onCreate returns and already sees dates set
        // below.
        connect_server();



        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Notification launch: the "date" extra is read as yyyy-MM-dd, shown in the title and
            // used to move the calendar to that month.
            if(bundle.getString("NOTIFICATION") !=null) {
                bundle.getString("header");

                pushed_date = bundle.getString("date");
                Log.e("date", bundle.getString("date"));
                bundle.getString("content");
                SimpleDateFormat date11 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);


                try {
                    dates = date11.parse(bundle.getString("date"));
                    Log.e("date1",""  + dates);
                    title_date.setText(date_view_format.format(dates.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                compactCalendarView.setCurrentDate(dates);
                compactCalendarView.invalidate();


            }
            INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
            INTENT_STUDENT_DASHBOARD = bundle.getString("INTENT_STUDENT_DASHBOARD");

            // Dashboard launch uses the same parsing. When both extras are present, this block
            // runs last, so its value of dates is the one kept.
            if(  INTENT_STUDENT_DASHBOARD!=null){

                try {
                    Log.e("date1", bundle.getString("date"));
                    SimpleDateFormat date12 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                    dates = date12.parse(bundle.getString("date"));
                    title_date.setText(date_view_format.format(dates.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                compactCalendarView.setCurrentDate(dates);
                compactCalendarView.invalidate();


            }

        }
        // The picker callback formats with this formatter, so it must exist before setdate builds
        // the dialog; the dialog opens at today.
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
        setdate();


        // day click listener
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                Log.d(TAG, "inside onclick " + dateFormatForDisplaying.format(dateClicked));
                if (events != null) {
                    arrayList.clear();
                    no_events.setVisibility(View.GONE);
                    Log.d(TAG, events.toString());
                    for (Event event : events) {
                        final String event_id = (String) event.getData();
                        for(event_model list : static_array)
                        {
                            if(list.id.equals(event_id)){
                                arrayList.add(list);
                            }
                        }
                    }

                    // The empty text is shown again only when no stored event matched the markers
                    // of that day.
                    if(arrayList.size()==0){

                        no_events.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                title_date.setText(date_view_format.format(firstDayOfNewMonth));


            }
        });


    }



    /**
     * The user is re-read every time the screen starts. connect_server reads uId only when Volley
     * builds the request parameters.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uId = user.get("uid");
        db.close();
    }



    /**
     * The POST carries form fields uid and tag=events, plus an Authorization-Key header with the
     * stored key. A success goes to parsejson. A failure shows the Warning in mode 2, whose
     * callback is retry. Each call creates its own RequestQueue.
     */
    void connect_server() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (response != null) {
                    parsejson(response);
                }

                    Log.e("volly", "Register Response: " + response.toString());
                }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description),
                        2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uId);
                params.put("tag", "events");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }


    /**
     * The response must be an object with an "events" array whose items have an int "id" and
     * string "title", "startdate", "enddate" and "description". A JSONException stops the loop,
     * and then no markers from this response reach the calendar, since addEvents runs after the
     * loop.
     */
    void parsejson(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray news = jObj.getJSONArray("events");
            // An empty array shows the empty text; the block at the end hides it only when at
            // least one event was listed.
            if (news.length() == 0) {
                no_events.setVisibility(View.VISIBLE);
            }
            List<Event> events = new ArrayList<>();
            arrayList.clear();

            for (int i = 0; i < news.length(); i++) {

                JSONObject record1 = (JSONObject) news.get(i);
                event_model live_model = new event_model(String.valueOf(record1.getInt("id")),
                        record1.getString("title"),
                        record1.getString("startdate"),
                        record1.getString("enddate"),
                        record1.getString("description")
                );
                // static_array is never cleared here, so each response, including after retry,
                // adds its events again.
                static_array.add(live_model);
                // If startdate fails to parse, convertedDate keeps this current time, and the
                // marker is placed on today.
                Date convertedDate = new Date();
                try {
                    convertedDate = dateFormat.parse(record1.getString("startdate"));
                    Calendar calendar1 = Calendar.getInstance();
                    // format1 is today's key and format3 is the event's key, both built with
                    // dateFormatchecking.
                    String format1 = dateFormatchecking.format(calendar1.getTime());
                    Log.e("format1", format1);
                    String format3 = dateFormatchecking.format(convertedDate.getTime());
                    Log.e("format3", format3);
                    SimpleDateFormat dateFormat_alone = new SimpleDateFormat("dd-M-yyyy", Locale.US);
                    // list the events of the requested date, if one was given
                    try {
                        String format2 = dateFormat_alone.format(dates);
                        Log.e("format2", format2);
                        datex = dateFormat_alone.parse(format2);

                        // For example, if dates is the 5th of the third month, format2 starts with
                        // "05-3-". An event starting at any time on that day gives the same
                        // format3, so it is listed.
                        if (!format2.equals("") && format2.equals(format3)) {

                            arrayList.add(live_model);
                            Log.e("hello", "hi");
                            adapter.notifyDataSetChanged();
                        }
                    }catch (NullPointerException e){
                        Log.e("exception","exception");
                    }
                    // otherwise fall back to today's event
                    if(format1.equals(format3)&&datex==null){
                        arrayList.add(live_model);

                        adapter.notifyDataSetChanged();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The marker is an opaque colour at the start time, and its data is the id string
                // that onDayClick casts back to String.
                Event ev1 = new Event(Color.argb(255, 169, 68, 65), convertedDate.getTime(), record1.getString("id"));
                events.add(ev1);
                Log.e("volly2", "called");

            }
            // Markers are added to those already on the calendar, not put in their place.
            compactCalendarView.addEvents(events);
            compactCalendarView.invalidate();
            }

        catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (arrayList.size()!=0){
            no_events.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        if (view == next) {
            compactCalendarView.showNextMonth();
        }
        else if (view == previous) {
            compactCalendarView.showPreviousMonth();
        }

    else {Intent add = new Intent(getApplicationContext(), add_event.class);
        // Finishing first takes this screen off the back stack, so leaving add_event does not
        // return here.
        finish();
        startActivity(add);
    }
 }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (INTENT_STUDENT_MODULE!= null) {
            Log.e("hello","1");
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }  else if (INTENT_STUDENT_DASHBOARD!= null) {
            Log.e("hello","2");
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (INTENT_STUDENT_MODULE!= null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }  else if (INTENT_STUDENT_DASHBOARD!= null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }
        super.onBackPressed();
    }

    /**
     * implementation
     * of callback
     */
    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        date_start.show();
        return false;
    }
    /**
     * This builds the date picker once, opening at today. A chosen date updates the title and the
     * calendar month but does not rebuild the event list.
     */
    void setdate(){
        calendar = Calendar.getInstance();
        date_start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newdate = Calendar.getInstance();
                // set keeps the hour and minute from getInstance; the format and parse through
                // yyyy-MM-dd below cut dates down to midnight of the chosen day.
                newdate.set(year, monthOfYear, dayOfMonth);

                timestamp_start_date = dateFormatter_timestamp.format(newdate.getTime());
                timestamp=dateFormatter_timestamp.format(newdate.getTime());
                title_date.setText(date_view_format.format(newdate.getTime()));
                Log.e("inside","setdate");
                try {
                    dates = dateFormatter_timestamp.parse(timestamp);
                    compactCalendarView.setCurrentDate(dates);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

    }
}
