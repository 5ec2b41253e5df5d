/*
 * Shows a student's absences in a ListView. It posts a student_attendance request with the student
 * id taken from the intent, then rebuilds the list from the reply's attendance array. onCreate
 * must build the adapter before connect_server runs, because parse_data notifies it. Each reply
 * clears the list first, so a failed or empty reply leaves it empty and shows the no-data warning.
 */
package menu_items;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Response;
import com.jaltetor.iqss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.Screen;

/** A student's day-wise attendance: the days the student was absent, with leave type and reason. Extras: id (student id), module. */
public class student_attendance extends Screen {
    private final List<attendance_student_model> models = new ArrayList<>();
    private attendance_student_adapter adapter;
    private String student_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.student_attendance, getString(R.string.day_wise_attendance));
        student_id = getIntent().getStringExtra("id");
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new attendance_student_adapter(this, models, null, listView);
        listView.setAdapter(adapter);
        connect_server();
    }

    @Override
    protected void connect_server() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", "student_attendance");
        params.put("uid", uid);
        params.put("student_id", student_id);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parse_data(response);
            }
        });
    }

    private void parse_data(String response) {
        // Cleared before parsing, so a repeated connect_server replaces the rows instead of adding
        // duplicates.
        models.clear();
        try {
            JSONArray attendance = new JSONObject(response).getJSONArray("attendance");
            for (int i = 0; i < attendance.length(); i++) {
                JSONObject row = attendance.getJSONObject(i);
                attendance_student_model model = new attendance_student_model();
                // getString throws if any of the four keys is missing; rows parsed before that
                // point stay, and the rest are dropped.
                model.set_values(row.getString("id"), row.getString("leave_type"), row.getString("date"), row.getString("reason"));
                models.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached when parsing fails at the first row, because the catch leaves the list
        // empty.
        if (models.isEmpty()) {
            warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
