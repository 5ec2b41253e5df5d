/*
 * Loads a list of students and routes a tap according to the module extra. With a course_id extra,
 * the students_list request sends it as batch_id; without one, it sends type 1. A tap builds an
 * intent for the matching screen and adds the module extra. PARENT_ATTENDANCE instead asks the
 * server for attendance settings and chooses a screen from the reply's flag. A module outside the
 * handled names makes a tap do nothing.
 */
package menu_items;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.jaltetor.iqss.AttendanceChooserPopUp;
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.View_Attendance;

import custom_timetable.timetable_custom;
import exams.StudentBatch;
import fee.fee_2;
import fragments.downloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Screen;

/** Students of a batch (course_id = batch id; a tap opens the student's profile), or a parent's children to open one
 * child's logs, courses, timetable, exams, fees, downloads, attendance or profile (module PARENT_*). */
public class student_list extends Screen implements AdapterView.OnItemClickListener {
    /**
     * Both come from the launch extras and stay null when there are none; a null module matches no
     * branch in onItemClick.
     */
    private String module, course_id;
    private final ArrayList<list_student_model> models = new ArrayList<>();
    private list_student_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.student_list, getString(R.string.students));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            module = extras.getString("module");
            course_id = extras.getString("course_id");
        }
        // An inherited field, assigned here before connect_server makes it visible.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new list_student_adapter(this, models, auth_key);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        connect_server();
    }

    @Override
    protected void connect_server() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("tag", "students_list");
        params.put("uid", uid);
        // Example: course_id "12" sends batch_id=12, and no course_id sends type=1.
        if (course_id != null)
            params.put("batch_id", course_id);
        else
            params.put("type", "1");
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // Cleared first so a reload replaces the rows.
                models.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("students");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        list_student_model model = new list_student_model();
                        model.setId(object.getInt("id"));
                        model.setName(object.getString("name"));
                        // optString does not throw when admission_no is missing, unlike getInt and
                        // getString for id and name.
                        model.setAdmission_no(object.optString("admission_no"));
                        // Rows without path keep a null image path.
                        if (object.has("path"))
                            model.setImagePath(object.getString("path"));
                        models.add(model);
                    }
                    // The warning follows only an empty array; a parse failure skips it and keeps
                    // whatever rows were added before the error.
                    if (array.length() == 0)
                        warning.show(getString(R.string.no_data), getString(R.string.no_students), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is sent as a string in every branch.
        String student = String.valueOf(models.get(position).getId());
        Intent intent = null;
        if ("PARENT_LOGS".equals(module)) {
            intent = new Intent(this, log.class);
            intent.putExtra("student_id", student);
            intent.putExtra("student_name", models.get(position).getName());
        } else if ("PARENT_COURSE".equals(module)) {
            intent = new Intent(this, course_student.class);
            intent.putExtra("uid", uid);
            intent.putExtra("id", student);
        } else if ("PARENT_TIMETABLE".equals(module)) {
            intent = new Intent(this, timetable_custom.class);
            // Timetable, and likewise downloads, receive the student id under the uid key rather
            // than the logged-in uid.
            intent.putExtra("uid", student);
        } else if ("PARENT_EXAM".equals(module)) {
            intent = new Intent(this, StudentBatch.class);
            intent.putExtra("uid", uid);
            intent.putExtra("student_id", student);
        } else if ("PARENT_FEE".equals(module)) {
            intent = new Intent(this, fee_2.class);
            intent.putExtra("uid", uid);
            intent.putExtra("studentIds", student);
        } else if ("PARENT_DOWNLOADS".equals(module)) {
            intent = new Intent(this, downloads.class);
            intent.putExtra("uid", student);
        } else if ("PARENT_ATTENDANCE".equals(module)) {
            // Attendance leaves intent null, so nothing starts here; attendance_settings starts a
            // screen once the server replies.
            attendance_settings(student);
        } else if ("PARENT_STUDENTS".equals(module) || "courses_teacher".equals(module) || "list_courses".equals(module)) {
            intent = new Intent(this, CommonProfileActivity.class);
            intent.putExtra("id", student);
            intent.putExtra("type", "2");
            // When the screen was launched without course_id, this sends a null batch_id.
            intent.putExtra("batch_id", course_id);
        }
        // Only a branch that built an intent gets the module extra and is started.
        if (intent != null) {
            intent.putExtra("module", module);
            startActivity(intent);
        }
    }

    /** Opens the child's attendance the way the school takes it: flag 1 both (the chooser), 2 day-wise, 3 subject-wise. */
    private void attendance_settings(final String student) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("tag", "attendance_settings");
        params.put("uid", uid);
        params.put("student_id", student);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    // Status 0 means the request was refused; the server's message is shown and
                    // nothing opens.
                    if (object.getInt("status") == 0) {
                        new AlertDialog.Builder(student_list.this).setTitle(getString(R.string.alert))
                                .setMessage(object.optString("message")).setPositiveButton(getString(R.string.ok), null).show();
                        return;
                    }
                    Intent intent;
                    // Any flag other than 2 or 3 falls through to the chooser, not only 1; a
                    // missing flag makes getInt throw, and the catch swallows it.
                    if (object.getInt("flag") == 2) {
                        intent = new Intent(student_list.this, student_attendance.class);
                        intent.putExtra("module", "attendance_student");
                    } else if (object.getInt("flag") == 3) {
                        intent = new Intent(student_list.this, View_Attendance.class);
                        intent.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                    } else {
                        intent = new Intent(student_list.this, AttendanceChooserPopUp.class);
                        intent.putExtra("module", "INTENT_STUDENT_MODULE");
                    }
                    // Every branch passes the student id as id, the extra that student_attendance
                    // reads.
                    intent.putExtra("id", student);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
