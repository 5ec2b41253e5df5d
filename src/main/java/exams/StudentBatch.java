/*
 * Lists a student's batches, fetched with the student_batches tag, by filling the adapter's list
 * in place. The uid comes from the intent, and the student_id comes from the intent or else from
 * the saved ID. connect_server clears the list and reloads it; it runs on creation and again on
 * retry from the warning. The exam results menu item is added only for user type "2".
 */
package exams;

import Database.SQLiteHandler;

import adapter.StudentBatchAdapter;
import adapter.StudentBatchesModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A student's (or, for a parent, the child's) batches, the way into their exams, skills and results. */
public class StudentBatch extends ExamScreen {
    ArrayList<StudentBatchesModel> items = new ArrayList<>();
    StudentBatchAdapter adapter;
    String student_id, user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbsc_skill_recyclerview, R.string.exams);
        SQLiteHandler db = new SQLiteHandler(this);
        user_type = db.getUserDetails().get("user_type");
        db.close();
        // Replaces the uid that setScreen read from the local database.
        uid = getIntent().getStringExtra("uid");
        student_id = getIntent().getStringExtra("student_id");
        if (student_id == null) {
            // a student's own id, kept at sign-in
            student_id = getSharedPreferences("MODE", MODE_PRIVATE).getString("ID", "");
        }
        // The adapter shares items, so filling items and then notifying the adapter is enough to
        // show the rows.
        adapter = new StudentBatchAdapter(items, this, uid, student_id);
        list(adapter);
        connect_server();
    }

    @Override
    protected void connect_server() {
        // The list is cleared before each request, so a retry does not add the rows twice.
        items.clear();
        Map<String, String> params = new HashMap<>();
        params.put("tag", "student_batches");
        params.put("uid", uid);
        // student_id is sent only for type "1".
        if (user_type.equals("1")) {
            params.put("student_id", student_id);
        }
        load(params, new Answer() {
            @Override
            public void parse(String response) throws Exception {
                JSONArray batches = new JSONObject(response).getJSONArray("batches");
                // With no batches, the no-data warning is shown and the loop below adds nothing.
                // Any exception in parsing ends in load's no-network warning.
                if (batches.length() == 0) {
                    noData();
                }
                for (int i = 0; i < batches.length(); i++) {
                    JSONObject row = batches.getJSONObject(i);
                    StudentBatchesModel model = new StudentBatchesModel();
                    model.setId(row.getString("id"));
                    model.setName(row.getString("name"));
                    model.setCourse(row.getString("course"));
                    model.setAcedamic(row.getString("academic_year"));
                    model.setStatus(row.getString("status"));
                    model.setExam_type(row.getString("exam_type"));
                    // semester is optional; when it is absent, the model's semester is left unset.
                    if (row.has("semester")) model.setSemester(row.getString("semester"));
                    items.add(model);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The results item is added before super inflates the home menu.
        if (user_type.equals("2")) {
            getMenuInflater().inflate(R.menu.exam_results_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exam_results) {
            // Opens exam_student with this screen's uid.
            startActivity(new Intent(this, exam_student.class).putExtra("uid", uid));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
