/*
 * Shows a teacher's attendance one month at a time: each month's records are posted for as a
 * yyyy-MM key to the configured API, parsed into models and drawn as events on a compact calendar,
 * while the list below shows the records of one chosen day. timestamp2 holds the month last
 * requested; the arrows, month swipes and the month-year picker update it before fetching, and
 * retry reuses it. static_array keeps the whole month's records, and a day click filters it by
 * event id into arrayList, which the adapter displays. A launch from a notification focuses a
 * given date and sends back and up to the home screen.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.CalendarAttendanceAdapter;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import data.AttendanceCalendarModel;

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

/**
 * Acts as its own listener: arrow clicks, the Warning retry, touches on the month title and the
 * month-year picker's result all come back to this activity.
 */
public class TeacherDayWiseAttendanceView extends AppCompatActivity implements View.OnClickListener, Warning.callback, View.OnTouchListener, DatePickerDialog.OnDateSetListener {
    private static final String TAG = "MainActivity";
    CalendarAttendanceAdapter adapter;
    ListView listView;
    ImageView next, previous;
    TextView title_date, no_events;
    private DatePickerDialog date_start;
    private Date datex;
    private List<Event> events;
    private Calendar calendar;
    private Event event;
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    private SimpleDateFormat dateFormatForDisplaying =
            new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.US);
    /**
     * Day-precision key used to compare record dates with today and with the focus date as plain
     * strings.
     */
    private SimpleDateFormat dateFormatchecking =
            new SimpleDateFormat("dd-M-yyyy", Locale.US);
    private boolean shouldShow = false;
    /**
     * Parses the server's calendar_date; Locale.US keeps the English month abbreviations parseable
     * whatever language the app is set to.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy MMM dd hh mm a", Locale.US);

    /**
     * Has no explicit locale, so the title uses the default locale in force when this field is
     * built.
     */
    private SimpleDateFormat date_view_format = new SimpleDateFormat("MMM yyyy");
    private SimpleDateFormat dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Month key sent as the date parameter and compared in onMonthScroll to decide whether a fetch
     * is needed.
     */
    private SimpleDateFormat input_date_format = new SimpleDateFormat("yyyy-MM");
    /**
     * timestamp is the anchor day the arrows step from; timestamp2 is the month last requested.
     */
    private String timestamp, timestamp2, timestamp_start_date;
    ArrayList<String> events_lists = new ArrayList<>();
    /**
     * Backs the adapter directly, so every clear or add must be followed by notifyDataSetChanged.
     */
    ArrayList<AttendanceCalendarModel> arrayList = new ArrayList<>();
    /**
     * All records of the last parsed month, used as the lookup table for day clicks.
     */
    ArrayList<AttendanceCalendarModel> static_array = new ArrayList<>();
    private String uId, user_type;
    HashMap<String, String> user;
    private Calendar newdate;
    private String pushed_date;
    /**
     * dates is the focus day from a notification or the picker; once set it stays set and
     * parsejson lists that day's records.
     */
    private Date dates, date1;
    private boolean clicked = false;
    private JSONArray feedArray;

    private Toolbar toolbar;
    private String SUPER_ID, auth_key;
    private String NOTIFICATION, INTENT_TEACHER_DASHBOARD, INTENT_TEACHER_MODULE;
    private CompactCalendarView compactCalendarView;
    private LinearLayout root;
    private Warning warning;
    /**
     * Created on first fetch and reused for every later request.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the saved language before any view is
        // inflated.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();// Helper method to get saved language
        Locale locale = new Locale(language);
        // Changes the JVM-wide default locale, which affects date formats created afterwards
        // without an explicit locale.
        Locale.setDefault(locale);

        // From Android N a new configured context is returned; older releases mutate the shared
        // Resources in place.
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
        // Updates the existing Resources and returns the same context unchanged.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_day_wise_calendar);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        calendar = Calendar.getInstance();
        // The stored uid is needed as a POST parameter, so it is read before the first fetch
        // below.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> users = db.getUserDetails();
        user_type = users.get("user_type");
        uId = users.get("uid");
        db.close();
        SUPER_ID = this.getSharedPreferences("SUPER_MODE", 0).getString("SUPER_ID", "");
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        // Sent as the Authorization-Key header; an empty string is used if no key was stored.
        auth_key = this.getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.day_wise_attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listview);
        next = (ImageView) findViewById(R.id.next_button);
        previous = (ImageView) findViewById(R.id.prev_button);
        title_date = (TextView) findViewById(R.id.date_title);
        title_date.setOnTouchListener(this);
        no_events = (TextView) findViewById(R.id.no_events);
        // The adapter shares arrayList, so later edits to that list show up after
        // notifyDataSetChanged.
        adapter = new CalendarAttendanceAdapter(this, arrayList);
        listView.setAdapter(adapter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        title_date.setText(date_view_format.format(calendar.getTime()));
        // The anchor starts at today and the requested month at the current month.
        timestamp = dateFormatter_timestamp.format(calendar.getTime());
        timestamp2 = input_date_format.format(calendar.getTime());
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        // Volley delivers the response later on the main thread, so by the time parsejson runs the
        // notification date below has already been stored in dates.
        connect_server(timestamp2);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            NOTIFICATION = extras.getString("NOTIFICATION");
            // A non-null NOTIFICATION marks a launch from a push message and also changes how back
            // and up behave.
            if (NOTIFICATION != null) {
                extras.getString("header");
                pushed_date = extras.getString("date");
                extras.getString("content");

                try {
                    SimpleDateFormat dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // The date extra must be yyyy-MM-dd; if parsing fails, dates keeps its
                    // previous value.
                    dates = dateFormatter_timestamp.parse(extras.getString("date"));
                    title_date.setText(date_view_format.format(dates.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                compactCalendarView.setCurrentDate(dates);
                compactCalendarView.invalidate();

            }
            INTENT_TEACHER_MODULE = extras.getString("INTENT_TEACHER_MODULE");
            INTENT_TEACHER_DASHBOARD = extras.getString("INTENT_TEACHER_DASHBOARD");
        }
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Each event's data is the record id string attached in parsejson.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                String data;

                // format the date using the dateFormatForDisplaying
                Log.d(TAG, "inside onclick " + dateFormatForDisplaying.format(dateClicked));
                // A null result leaves the list as it was.
                if (events != null) {
                    arrayList.clear();
                    no_events.setVisibility(View.GONE);
                    Log.d(TAG, events.toString());
                    for (Event event : events) {
                        data = (String) event.getData();
                        // Matches by id, so a day with several records lists them all; an event
                        // carrying "42" matches the model built from id 42 by String.valueOf.
                        for (AttendanceCalendarModel attendancedetails : static_array) {
                            if (attendancedetails.id.equals(data)) {
                                arrayList.add(attendancedetails);
                            }
                        }

                    }
                    // Events were found but no record matched, so the placeholder is shown again.
                    if (arrayList.size() == 0) {
                        no_events.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                title_date.setText(date_view_format.format(firstDayOfNewMonth));
                String month = input_date_format.format(firstDayOfNewMonth);
                // Only a month different from timestamp2 is fetched; a scroll into a month that
                // the arrows or picker already requested sends no second request.
                if (!month.equals(timestamp2)) {
                    // The anchor moves to the first day of the scrolled-to month.
                    timestamp = dateFormatter_timestamp.format(firstDayOfNewMonth);
                    timestamp2 = month;
                    connect_server(timestamp2);
                }

            }


        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> users = db.getUserDetails();
        user_type = users.get("user_type");
        uId = users.get("uid");
        db.close();
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The parameter shadows the field, and getParams reads the value captured at call time.
     */
    void connect_server(final String timestamp2) {

        try {
            // Empties the visible day list at once so the old month's rows are not shown while the
            // new month loads.
            if (!arrayList.isEmpty()) {
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Runs on the main thread, so parsejson can touch views directly.
                if (response != null) {
                    parsejson(response);
                }
                Log.e("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Type 2 warning whose retry button calls back into retry below.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("datas", "uid " + uId + " date " + timestamp2);
                Map<String, String> params = new HashMap<>();
                params.put("uid", uId);
                params.put("tag", "teacher_attendance");
                params.put("date", timestamp2);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // One queue serves the activity's lifetime and is stopped in onDestroy.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(TeacherDayWiseAttendanceView.this);
        }
        mRequestQueue.add(strReq);

    }

    void parsejson(String result) {
        try {
            // static_array is rebuilt from scratch on every response.
            if (!static_array.isEmpty()) {
                static_array.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing attendance key throws JSONException and ends in the Data Error toast.
            feedArray = json.getJSONArray("attendance");

            // An empty month shows the placeholder; the day list was already cleared when the
            // request went out.
            if (feedArray.length() == 0) {
                no_events.setVisibility(View.VISIBLE);
            }
            events = new ArrayList<>();
            for (int i = 0; i < feedArray.length(); i++) {
                String date, today;
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                // getInt("id") requires a numeric id; the same id, read as a string, becomes the
                // event data below.
                AttendanceCalendarModel attendancedata = new AttendanceCalendarModel(String.valueOf(feedObj.getInt("id")), feedObj.getString("date"), feedObj.getString("leave_type"), feedObj.getString("reason"), feedObj.getString("half"));

                static_array.add(attendancedata);
                // If calendar_date fails to parse, this current time stays and the event lands on
                // today.
                Date timestamp = new Date();
                try {

                    // Pattern yyyy MMM dd hh mm a is a 12-hour clock with an AM/PM marker.
                    timestamp = dateFormat.parse(feedObj.getString("calendar_date"));
                    Calendar cal = Calendar.getInstance();
                    // Both sides use the same dd-M-yyyy pattern, so equal strings mean the same
                    // calendar day.
                    today = dateFormatchecking.format(cal.getTime());
                    date = dateFormatchecking.format(timestamp.getTime());


                    SimpleDateFormat dateFormatTwo = new SimpleDateFormat("dd-M-yyyy", Locale.US);
                    // With a focus day set, records on that day go straight into the visible list.
                    if (dates != null) {
                        String tempDate = dateFormatTwo.format(dates);
                        // datex is midnight of the focus day; once non-null it turns off the today
                        // default below.
                        datex = dateFormatTwo.parse(tempDate);
                        if (!tempDate.equals("")) {
                            if (tempDate.equals(date)) {
                                arrayList.add(attendancedata);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                    // Today's records fill the list only when no focus day exists; the list is
                    // cleared before each add, so it ends with the last today record in the array.
                    if (today.equals(date)) {

                        if (datex == null) {
                            arrayList.clear();
                            arrayList.add(attendancedata);
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Opaque dark red dot; its data is the record id that onDayClick looks up.
                event = new Event(Color.argb(255, 169, 68, 65), timestamp.getTime(), feedObj.getString("id"));
                events.add(event);
                Log.e("volly2", "called");
            }

            // Old events are removed first so the previous month's dots do not linger.
            compactCalendarView.removeAllEvents();
            compactCalendarView.addEvents(events);
            compactCalendarView.invalidate();


        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Anything selected above hides the placeholder.
        if (arrayList.size() != 0) {
            no_events.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        // Steps from the stored anchor day rather than from the calendar view's own date.
        Date date1 = null;

        try {

            date1 = dateFormatter_timestamp.parse(timestamp);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date1);
        if (v == next) {
            // Calendar.add clamps the day, so an anchor on day 31 moving into a 30-day month lands
            // on day 30.
            calendar.add(Calendar.MONTH, 1);
            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            timestamp2 = input_date_format.format(calendar.getTime());
            // Moves the view so it shows the same month that is being fetched.
            compactCalendarView.showNextMonth();
            connect_server(timestamp2);
        } else if (v == previous) {
            calendar.add(Calendar.MONTH, -1);
            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            timestamp2 = input_date_format.format(calendar.getTime());
            compactCalendarView.showPreviousMonth();
            connect_server(timestamp2);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, leaves the screen; after a notification launch there is
        // no parent screen behind, so the home screen is started in a fresh task.
        if (NOTIFICATION != null) {
            Intent in1 = new Intent(this, UserHomeActivity.class);
            in1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FRAGMENT carries the modules tab's resource id as a string.
            in1.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(in1);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same routing as the up button.
        if (NOTIFICATION != null) {
            Intent in1 = new Intent(this, UserHomeActivity.class);
            in1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in1.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(in1);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server(timestamp2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
        // The listener must be set before showing, since the dialog calls it on OK.
        monthYearPickerDialog.setListener(this);
        monthYearPickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is the picker's 1-12 value and dayOfMonth is 0: picking Mar passes 3, which
        // Calendar reads as April, and day 0 rolls back to the last day of March; Dec passes 12,
        // which rolls into January of the next year and back to the last day of December.
        newdate = Calendar.getInstance();
        newdate.set(year, month, dayOfMonth);
        timestamp_start_date = dateFormatter_timestamp.format(newdate
                .getTime());
        timestamp = dateFormatter_timestamp.format(newdate
                .getTime());
        timestamp2 = input_date_format.format(newdate
                .getTime());
        title_date.setText(date_view_format.format(newdate.getTime()));
        // The response arrives after this method returns, so parsejson sees the new dates value
        // set below.
        connect_server(timestamp2);
        Log.e("inside", "setdate");
        try {
            // Parsing the formatted string gives midnight of the chosen day, which parsejson then
            // uses as the focus day.
            dates = dateFormatter_timestamp.parse(timestamp);
            compactCalendarView.setCurrentDate(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the dialog holds no hidden reference to the activity; its result goes only
     * through the listener.
     */
    public static class MonthYearPickerDialog extends DialogFragment {
        /**
         * Earliest year offered in the year picker.
         */
        private static final int MIN_YEAR = 1915;
        private DatePickerDialog.OnDateSetListener listener;

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            final Calendar cal = Calendar.getInstance();
            View dialog = inflater.inflate(R.layout.date_picker_dialog, null);
            final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.picker_month);
            final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.picker_year);

            // Calendar.MONTH counts from 0 while the picker counts from 1, hence the +1.
            int month = cal.get(Calendar.MONTH);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            monthPicker.setValue(month + 1);
            // Picker value 1 shows the first name and value 12 the last.
            String[] nums = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
            monthPicker.setDisplayedValues(nums);

            int year = cal.get(Calendar.YEAR);
            yearPicker.setMinValue(MIN_YEAR);
            // The year range reaches two years past the current year.
            yearPicker.setMaxValue(year + 2);
            yearPicker.setValue(year);
            builder.setView(dialog)
                    // Add action buttons
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Raw picker values are passed with day 0; onDateSet turns them into
                            // the last day of the chosen month.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog without calling the listener.
                            MonthYearPickerDialog.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }
    }
}
