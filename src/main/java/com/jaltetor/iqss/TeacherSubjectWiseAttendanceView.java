/*
 * Shows a teacher's attendance timings, subject by subject, for one chosen date. The date is
 * loaded from the server and listed in a RecyclerView. onCreate reads the auth key, the user's uid
 * and the start date, then calls connect_to_server. That method posts the date through the shared
 * Volley queue, and parsejson turns the JSON reply into FeedItem_attendance rows for the adapter.
 * The date picker, the plus/minus buttons and retry all rewrite the shared timestamp field in
 * yyyy-MM-dd form and then request again. Back and up navigation return to UserHomeActivity when
 * the screen was opened from a notification.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.TeacherSubjectWiseViewAdapter;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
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

public class TeacherSubjectWiseAttendanceView extends AppCompatActivity

implements Warning.callback, View.OnTouchListener, View.OnClickListener

{

    private TextView select_date_textview;
    private RecyclerView recyclerview;

    private TeacherSubjectWiseViewAdapter adapter;
    private TextView emptyTextView;


    private InputMethodManager inputManager;
    private DatePickerDialog date_start;

    private FrameLayout card_view;
    private SimpleDateFormat dateFormatter_timestamp, date_view_format;
    private Calendar newdate, calendar;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private Warning warning;
    private LinearLayout root;
    /**
     * Backing list handed to every adapter built in parsejson; connect_to_server clears it before
     * each request, so rows from the previous date never mix with the new ones.
     */
    private ArrayList<FeedItem_attendance> feedItemAttendances;
    private boolean no_data;
    private Object timestamp_start_date;
    /**
     * timestamp holds the currently selected day as yyyy-MM-dd and is the value sent on retry and
     * used as the starting point by the plus/minus buttons.
     */
    private String uid, timestamp;
    private ProgressDialog dialog;
    /**
     * NOTIFICATION_INTENT is non-null only when the launching intent carried that extra, which
     * switches back and up navigation to a fresh home screen.
     */
    private String auth_key,NOTIFICATION_INTENT;


    TextView plus_date, minus_date;
    int alreadyExecuted = 1, count = 0;
    /**
     * One layout manager instance, created with the activity, that parsejson attaches to the
     * RecyclerView on every response.
     */
    customLinear_layout layout = new customLinear_layout(this);
    private SQLiteHandler db;
    private HashMap<String, String> user;
    private boolean flag = false;
    private String push_timing_id = "";

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before onCreate, so every resource lookup in this activity already resolves against
        // the saved app language.
        super.attachBaseContext(updateBaseContextLocale(context));
    }

    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language(); // saved app language
        Locale locale = new Locale(language);
        // setDefault changes the process-wide default locale, so date_view_format, built without
        // an explicit locale, formats month names in the saved language, while the Locale.US
        // formatters stay in English.
        Locale.setDefault(locale);

        // From API 24 a configured copy of the context is returned; older versions mutate the
        // existing Resources in place and return the same context.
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
        setContentView(R.layout.teacher_subject_wise_attendance_view);
        dialog = new ProgressDialog(this);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);

        typefaces = new FontTypeface(TeacherSubjectWiseAttendanceView.this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // Falls back to an empty key when none was stored; the value is sent unchanged as the
        // Authorization-Key header.
        auth_key = sharedPreferences.getString("AUTH_KEY", "");

        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        select_date_textview = (TextView) findViewById(R.id.select_date_textview);

        emptyTextView.setTypeface(headerTypeface);


        // With no input type the date view never raises a soft keyboard; touching it opens the
        // picker instead (see onTouch).
        select_date_textview.setInputType(InputType.TYPE_NULL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.subject_wise_attendance));
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        date_view_format = new SimpleDateFormat("dd MMM yyyy");
        // Server-side date format; every request date and the timestamp field use this pattern,
        // while the two dd MMM yyyy formats are only for display.
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");

        Bundle receive = getIntent().getExtras();
        db = new SQLiteHandler(getApplicationContext());

        // Fetching user details from sqlite
        user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

        SimpleDateFormat date_Format = new SimpleDateFormat("dd MMM yyyy", Locale.US);


        Calendar calendar = Calendar.getInstance(); //to get current date of mobile

        // getExtras() is expected to be non-null here, so this activity must be started with an
        // extras bundle even when no date is supplied.
        timestamp = receive.getString("timestamp");
        NOTIFICATION_INTENT = receive.getString("NOTIFICATION_INTENT");

        // A supplied timestamp is parsed and reformatted for display; without one, today is shown
        // and stored. If parsing fails, the date view keeps its layout text but timestamp still
        // holds the unparsed string.
        try {
            if (timestamp != null) {
                Date date = dateFormatter_timestamp.parse(timestamp);
                String x = date_Format.format(date);
                select_date_textview.setText(x);

            } else {
                //this is to get current date in Text view

                select_date_textview.setText(date_Format.format(calendar.getTime()));
                timestamp = dateFormatter_timestamp.format(calendar.getTime());

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        plus_date = (TextView) findViewById(R.id.plus_date);
        minus_date = (TextView) findViewById(R.id.minus_date);
        plus_date.setOnClickListener(this);
        minus_date.setOnClickListener(this);

        card_view = (FrameLayout) findViewById(R.id.card_view);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        feedItemAttendances = new ArrayList<FeedItem_attendance>();
        // The picker must exist before the touch listener is attached, because onTouch calls
        // date_start.show() directly.
        setdate(); //set date for the date picker
        select_date_textview.setOnTouchListener(this);

        connect_to_server(timestamp, uid);
    }

    /**
     * Shows a non-cancellable progress dialog, empties the list, and queues a POST whose body
     * carries uid, the fixed tag and the date. teacher_id is not sent; it is only passed through
     * to parsejson.
     */
    public void connect_to_server(final String date, final String teacher_id) {
        alreadyExecuted++;
        Log.e("calling", "calling");
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        try {
            if (!feedItemAttendances.isEmpty()) {
                // The list is disabled while it is empty so no stale view holders are touched; a
                // successful response re-enables it, and an error leaves it disabled.
                recyclerview.setEnabled(false);

                feedItemAttendances.clear();
            }
        } catch (Exception e) {
            dialog.dismiss();
        }
        StringRequest strReq;

        strReq = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Volley delivers both callbacks on the main thread, so views and the
                        // dialog can be updated here directly.
                        recyclerview.setEnabled(true);

                        dialog.dismiss();
                        if (response != null) {
                            parsejson(response, date, teacher_id);
                        }
                        Log.e("log_res", "Register Response: " + response.toString());
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                recyclerview.setEnabled(false);

                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                // Type 2 warning offers a retry that comes back through retry(), re-sending the
                // stored timestamp.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Only date goes into the body; the timestamp logged here can differ from it only
                // if the field changed after the request was queued.
                Log.e("log_in", " uid " + uid + "timestamp " + timestamp + "teacher_id " + teacher_id);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);

                params.put("tag", "teacher_subjectwise_attendance");
                params.put("date", date);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * flag 0 means success. Each element of timings becomes one row with id and time required, and
     * subject, batch, leave_type, reason and is_present copied only when present. A non-zero flag
     * with a message shows that message and hides the list. The adapter is rebuilt on every call,
     * including after a JSON error, so the list always matches feedItemAttendances.
     */
    private void parsejson(String response, String date, String teacher_id) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            int flag = jsonObject.getInt("flag");
            if (flag == 0) {
                card_view.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                if (jsonObject.has("timings")) {
                    JSONArray timings_array = jsonObject.getJSONArray("timings");

                    // An empty timings array on success hides the card and shows the no-data text,
                    // and the loop below then adds nothing.
                    if (timings_array.length() == 0) {
                        card_view.setVisibility(View.GONE);

                        emptyTextView.setVisibility(View.VISIBLE);
                        emptyTextView.setText(getString(R.string.no_data));
                    }
                    for (int i = 0; i < timings_array.length(); i++) {

                        FeedItem_attendance item_attendance = new FeedItem_attendance();
                        String id = timings_array.getJSONObject(i).getString("id");
                        // This local timestamp is the row's time string and shadows the timestamp
                        // field, so the selected date is not changed here.
                        String timestamp = timings_array.getJSONObject(i).getString("time");

                        // Only JSONException is caught below, so a non-numeric id would not be
                        // handled by that catch.
                        item_attendance.setId(Integer.parseInt(id));
                        item_attendance.setTimeStamp(timestamp);
                        if (timings_array.getJSONObject(i).has("subject"))
                            item_attendance.setSubject(timings_array.getJSONObject(i).getString("subject"));
                        if (timings_array.getJSONObject(i).has("batch"))
                            item_attendance.setBatch(timings_array.getJSONObject(i).getString("batch"));
                        if (timings_array.getJSONObject(i).has("leave_type"))
                            item_attendance.setLeave_type(timings_array.getJSONObject(i).getString("leave_type"));

                        if (timings_array.getJSONObject(i).has("reason"))
                            item_attendance.setReason(timings_array.getJSONObject(i).getString("reason"));

                        if (timings_array.getJSONObject(i).has("is_present"))
                            item_attendance.setIs_present(timings_array.getJSONObject(i).getInt("is_present") + "");

                        if (date != null)
                            item_attendance.setDate(date);
                        feedItemAttendances.add(item_attendance);
                        emptyTextView.setVisibility(View.GONE);

                    }
                }
            } else if (jsonObject.has("message")) {
                emptyTextView.setVisibility(View.VISIBLE);

                // This exact server text is swapped for the localized string; any other message is
                // shown verbatim.
                if (jsonObject.getString("message").equals("Selected date is not a weekday"))
                    emptyTextView.setText(getString(R.string.Selected_date_is_not_a_weekday));
                else
                    emptyTextView.setText(jsonObject.getString("message"));
                card_view.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("json", "exception");
        }

        adapter = new TeacherSubjectWiseViewAdapter(this, feedItemAttendances, auth_key);

        recyclerview.setLayoutManager(layout);
        try {
            // swapAdapter with true drops the previous adapter's recycled views; any exception
            // from the swap is ignored and notifyDataSetChanged still runs.
            recyclerview.swapAdapter(adapter, true);
        } catch (Exception e) {
        }

        adapter.notifyDataSetChanged();


    }

    @Override
    public void retry() {
        warning.remove();
        // Re-requests the last selected date, which is the timestamp field and not necessarily the
        // date of the request that failed.
        connect_to_server(timestamp, uid);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the picker for every touch event on the date view, both down and up. Returning
        // false lets the view handle the event normally.
        date_start.show();
        return false;
    }

    void setdate() {
        calendar = Calendar.getInstance();
        // The picker opens on the date when this was built (today), not on the currently selected
        // day. onDateSet gets a zero-based month, which Calendar.set also expects, so the values
        // pass straight through.
        date_start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newdate = Calendar.getInstance();

                newdate.set(year, monthOfYear, dayOfMonth);
                timestamp_start_date = dateFormatter_timestamp.format(newdate.getTime());
                timestamp = dateFormatter_timestamp.format(newdate.getTime());
                // Display uses date_view_format, whose month name follows the default locale,
                // unlike the US-formatted text set by onCreate and the buttons.
                select_date_textview.setText(date_view_format.format(newdate.getTime()));
                Log.e("inside", "setdate");
                connect_to_server(timestamp, uid);

            }


        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) //date displayed when date picker was called
        );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        SimpleDateFormat date_Format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date date = null;
        if (timestamp != null) {
            try {
                date = dateFormatter_timestamp.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // no date selected yet: step from today, as shown in the date view
        calendar.setTime(date != null ? date : new Date());

        if (id == R.id.plus_date) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            select_date_textview.setText(date_Format.format(calendar.getTime()));
            connect_to_server(timestamp, uid);
        }
        if (id == R.id.minus_date) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            timestamp = dateFormatter_timestamp.format(calendar.getTime());
            select_date_textview.setText(date_Format.format(calendar.getTime()));
            connect_to_server(timestamp, uid);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no check on the item id, so any selected menu item, including the up arrow,
        // takes this path.
        if (NOTIFICATION_INTENT!=null){
            Intent intent = new Intent(TeacherSubjectWiseAttendanceView.this, UserHomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes the existing back stack, leaving the home screen as
            // the only activity; the FRAGMENT extra carries the modules tab id as a string.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity, and the home screen is then started
        // from the finishing activity when the screen came from a notification.
        super.onBackPressed();

        if (NOTIFICATION_INTENT!=null){
            //opened from a notification: go back to the home screen
            Intent intent = new Intent(TeacherSubjectWiseAttendanceView.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            finish();
        }
    }
}
