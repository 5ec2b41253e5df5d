/*
 * Shows a teacher the students of one batch on one date for one period (class timing) and lets
 * them be marked. connect_to_server posts the shown date and the chosen period. parsejson rebuilds
 * the spinner's periods and the student list from the answer, and takes the period the server
 * answers with as the chosen one. Picking a period in the spinner, or stepping the date with the
 * plus and minus buttons, reloads the list. Each request carries a sequence number, so only the
 * answer to the newest one is shown.
 */
package com.jaltetor.iqss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import Database.SQLiteHandler;
import adapter.SubjectAttendanceAdapter;
import data.FeedItem_attendance;
import dorlenix.appconfig;
import dorlenix.appcontroller;
import mailbox.customLinear_layout;

/**
 * A teacher's subject-wise (per period) attendance of a batch for a date: choose the period, then switch each
 * student present or absent; the edit link opens EditAttendance. Extras: batch, timestamp, batch_id.
 */
public class SubjectWiseAttendance extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The form the timestamp extra must have and the form of the date sent to the server: digits
     * for year-month-day. Locale.US keeps the digits Latin whatever the saved language is.
     */
    private final SimpleDateFormat dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The date shown above the list: the day, the short month name and the year.
     */
    private final SimpleDateFormat date_view_format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * The shown date: it starts at the timestamp extra, and onClick moves it one day at a time.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * timings and timing_ids are parallel: timings[i] is the spinner label of the period whose id
     * is timing_ids[i]. parsejson clears and refills both together, so the indexes line up. The
     * spinner adapter holds timings itself, so it must be notified after each refill.
     */
    private final ArrayList<String> timings = new ArrayList<>();
    private final ArrayList<String> timing_ids = new ArrayList<>();
    private ArrayAdapter<String> adapter_timings;
    private Spinner spinner_class_timing;
    private RecyclerView recyclerview;
    private TextView emptyTextView, select_date_textview;
    /**
     * class_timing_id is the period asked for. An empty string asks without one, and the
     * class_timing_id of the answer then replaces it.
     */
    private String uid, batch_id, auth_key, class_timing_id = "";
    /**
     * Counts the requests sent; the answer of any earlier request is dropped.
     */
    private int request_seq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_wise_attendance);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("batch"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The uid comes from the local user table, and the auth key comes from shared preferences
        // ("" when none is saved).
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        batch_id = getIntent().getStringExtra("batch_id");
        try {
            // If the timestamp cannot be parsed, the calendar keeps the current date and time.
            calendar.setTime(dateFormatter_timestamp.parse(getIntent().getStringExtra("timestamp")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        select_date_textview = (TextView) findViewById(R.id.select_date_textview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new customLinear_layout(this));
        spinner_class_timing = (Spinner) findViewById(R.id.spinner_class_timing);
        adapter_timings = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, timings);
        spinner_class_timing.setAdapter(adapter_timings);
        // The listener also fires when parsejson sets the selection itself; the check in
        // onItemSelected stops that from reloading.
        spinner_class_timing.setOnItemSelectedListener(this);
        // Both buttons share onClick, which tells them apart by id.
        findViewById(R.id.plus_date).setOnClickListener(this);
        findViewById(R.id.minus_date).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also after EditAttendance: the list shows what the server now holds
        connect_to_server();
    }

    private void connect_to_server() {
        // The date is fixed once here, so the request parameters and the dates stored on the items
        // match even if the calendar moves before the answer arrives.
        final String date = dateFormatter_timestamp.format(calendar.getTime());
        // Example: two quick taps on plus send seq 1 and seq 2. If the answer to 1 arrives after 2
        // was sent, request_seq is 2 and that answer is ignored.
        final int seq = ++request_seq;
        // The new date is shown at once, before any answer arrives.
        select_date_textview.setText(date_view_format.format(calendar.getTime()));
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (seq == request_seq) {
                    parsejson(response, date);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not matched against the sequence number, and the list keeps what it
                // showed before.
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "daily_subject_wise_attendance");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("date", date);
                // Unlike date and seq, class_timing_id is read from the field here and is not
                // captured.
                params.put("class_timing_id", class_timing_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Sent through the app-wide request queue.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    private void parsejson(String response, String date) {
        // A new list is built on every answer and swapped in at the end, even when it is empty.
        ArrayList<FeedItem_attendance> students = new ArrayList<>();
        // The periods are cleared first, so a status other than 1, or a parse failure before the
        // timings array, leaves the spinner empty.
        timings.clear();
        timing_ids.clear();
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 1) {
                JSONArray timing_array = json.getJSONArray("timings");
                for (int i = 0; i < timing_array.length(); i++) {
                    timings.add(timing_array.getJSONObject(i).getString("time"));
                    timing_ids.add(timing_array.getJSONObject(i).getString("id"));
                }
                // The server's period replaces the one asked for, so the spinner selection below
                // matches the rows that were loaded.
                class_timing_id = json.getString("class_timing_id");
                JSONArray array = json.getJSONArray("students");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    FeedItem_attendance item = new FeedItem_attendance();
                    item.setId(row.getInt("id"));
                    item.setName(row.getString("name"));
                    item.status = row.getString("status");
                    item.setMessage(row.getString("message"));
                    item.setIs_present(row.getString("is_present"));
                    item.setAttendance_id(row.getString("attendance_id"));
                    item.setLeave_type_id(row.getString("leave_type_id"));
                    item.setLeave_type(row.getString("leave_type"));
                    item.setReason(row.getString("reason"));
                    item.setTimetable_id(row.getString("timetable_id"));
                    item.setWeekday_id(row.getString("weekday_id"));
                    item.setSubject_id(row.getString("subject_id"));
                    // Every row is given the date of the request, which is not read from the row.
                    item.setDate(date);
                    students.add(item);
                }
                emptyTextView.setVisibility(students.isEmpty() ? View.VISIBLE : View.GONE);
                // The no-students text is visible only when the list is empty.
                emptyTextView.setText(getString(R.string.no_students));
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
                String message = json.getString("message");
                // Only this exact English message is swapped for the localised string; any other
                // message is shown as the server sent it.
                emptyTextView.setText(message.equals("Selected date is not a weekday") ? getString(R.string.Selected_date_is_not_a_weekday) : message);
            }
        } catch (JSONException e) {
            // Rows and periods parsed before the failure stay, and they are shown below.
            e.printStackTrace();
        }
        adapter_timings.notifyDataSetChanged();
        // indexOf gives -1 when the id is not among the periods, and max turns that into 0.
        // Example: with ids [a, b, c], id c selects index 2, while "" gives -1 and selects index
        // 0. The false argument means the change is not animated.
        spinner_class_timing.setSelection(Math.max(timing_ids.indexOf(class_timing_id), 0), false);
        // swapAdapter with true drops the old adapter's views, so no row of the old date or period
        // is reused.
        recyclerview.swapAdapter(new SubjectAttendanceAdapter(this, students, auth_key, uid, null, recyclerview), true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The reload happens only for a real change. Example: after parsejson selects the period
        // whose id equals class_timing_id, this test is false, so there is no second request.
        if (!timing_ids.get(position).equals(class_timing_id)) {
            class_timing_id = timing_ids.get(position);
            connect_to_server();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // plus_date adds one day; any other clicked view subtracts one.
        calendar.add(Calendar.DAY_OF_MONTH, v.getId() == R.id.plus_date ? 1 : -1);
        // The period is reset so that the new day is asked without one.
        class_timing_id = "";
        connect_to_server();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, Up included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
