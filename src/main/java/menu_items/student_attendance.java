package menu_items;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Database.SQLiteHandler;
import dorlenix.appconfig;
import dorlenix.appcontroller;
import support.Warning;

/** A student's day-wise attendance: the days the student was absent, with leave type and reason. Extras: id (student id), module. */
public class student_attendance extends AppCompatActivity implements Warning.callback {
    private final List<attendance_student_model> models = new ArrayList<>();
    private attendance_student_adapter adapter;
    private Warning warning;
    private String uid, student_id, auth_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_attendance);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.day_wise_attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        student_id = getIntent().getStringExtra("id");
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new attendance_student_adapter(this, models, null, listView);
        listView.setAdapter(adapter);
        connect_server();
    }

    private void connect_server() {
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "student_attendance");
                params.put("uid", uid);
                params.put("student_id", student_id);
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

    private void parse_data(String response) {
        models.clear();
        try {
            JSONArray attendance = new JSONObject(response).getJSONArray("attendance");
            for (int i = 0; i < attendance.length(); i++) {
                JSONObject row = attendance.getJSONObject(i);
                attendance_student_model model = new attendance_student_model();
                model.set_values(row.getString("id"), row.getString("leave_type"), row.getString("date"), row.getString("reason"));
                models.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (models.isEmpty()) {
            warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
