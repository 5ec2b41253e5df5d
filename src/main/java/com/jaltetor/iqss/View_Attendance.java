/*
 * Shows one student's per-period attendance for a single day and lets the user step the day back
 * or forward. A shared Calendar holds the chosen day: onCreate sets it from an optional timestamp
 * extra or leaves it at today, and each tap moves it by one day. connect_to_server sends that day
 * to the server and updates the date label. parsejson then shows either the returned timings list
 * or an empty-state message.
 */
package com.jaltetor.iqss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import Database.SQLiteHandler;
import adapter.SubjectWiseViewAdapter;
import dorlenix.appconfig;
import dorlenix.appcontroller;

/** A student's subject-wise (per period) attendance for a day, with the day stepped by -/+. Extras: id (student id). */
public class View_Attendance extends AppCompatActivity implements View.OnClickListener {
    /**
     * Locale.US keeps digits and month names the same on every device. The first format is the one
     * sent to the server and read from the extra; the second is used only for the label.
     */
    private final SimpleDateFormat dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat date_view_format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    private final Calendar calendar = Calendar.getInstance();
    private RecyclerView recyclerview;
    private TextView emptyTextView, select_date_textview;
    private String uid, student_id, auth_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.subject_wise_attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        student_id = getIntent().getStringExtra("id");
        String timestamp = getIntent().getStringExtra("timestamp");
        try {
            if (timestamp != null) {
                // A timestamp that does not match yyyy-MM-dd throws ParseException, which is only
                // logged, so the screen falls back to today.
                calendar.setTime(dateFormatter_timestamp.parse(timestamp));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        select_date_textview = (TextView) findViewById(R.id.select_date_textview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.plus_date).setOnClickListener(this);
        findViewById(R.id.minus_date).setOnClickListener(this);
        connect_to_server();
    }

    private void connect_to_server() {
        // The day is formatted into a final local now, so the request posts the day shown at this
        // moment even if later taps move the calendar before Volley calls getParams.
        final String date = dateFormatter_timestamp.format(calendar.getTime());
        select_date_textview.setText(date_view_format.format(calendar.getTime()));
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parsejson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "student_subjectwise_attendance");
                params.put("uid", uid);
                params.put("student_id", student_id);
                params.put("date", date);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    private void parsejson(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A nonzero flag short-circuits before timings is read; a flag of 0 with an empty
            // array also leads to the empty state.
            if (json.getInt("flag") == 0 && json.getJSONArray("timings").length() > 0) {
                emptyTextView.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                recyclerview.setAdapter(new SubjectWiseViewAdapter(this, json.getJSONArray("timings"), null, recyclerview));
            } else {
                recyclerview.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                // One known server sentence is swapped for the localized string. Any other
                // message, or no_data when none comes, is shown as sent.
                String message = json.optString("message", getString(R.string.no_data));
                emptyTextView.setText(message.equals("Selected date is not a weekday") ? getString(R.string.Selected_date_is_not_a_weekday) : message);
            }
        } catch (JSONException e) {
            // A missing flag, or a zero flag without a timings array, ends up here. The exception
            // is only logged, so the screen keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not plus_date counts as minus. Calendar.add rolls over month and year,
        // so one day after the last day of December gives the first of January of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, v.getId() == R.id.plus_date ? 1 : -1);
        connect_to_server();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, up included, closes the screen before the default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
