/*
 * Lets a teacher load an exam's header and per-student scores, pick a student in a spinner, and
 * post one mark and remark. connect_server fills three lists in step: items for the score list,
 * plus student_names and student_ids for the spinner. A spinner position therefore indexes the
 * matching id. onClick checks the mark against the max read from the last load, then posts it. On
 * success it clears the inputs and reloads, so the list shows the saved mark.
 */
package exams;

import adapter.ExamScoreAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A teacher enters the marks of one scheduled subject (exam_id) of a batch, student by student. */
public class ExamScore extends ExamScreen implements View.OnClickListener {
    /**
     * Rows of the score list. The two spinner lists hold the same students in the same order.
     */
    ArrayList<ExamScoreModel> items = new ArrayList<>();
    ArrayList<String> student_names = new ArrayList<>();
    ArrayList<String> student_ids = new ArrayList<>();
    ExamScoreAdapter adapter;
    ArrayAdapter<String> student_adapter;
    Spinner student_spinner;
    EditText mark_input, remark_input;
    /**
     * max holds the header's max_mark as text. Its initial "0" is never compared, because onClick
     * returns while no students are loaded, and students load only after max is read.
     */
    String batch_id, exam_id, max = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.exam_score, R.string.enter_marks);
        // uid is inherited. It is read from the intent before the adapter and the first load use
        // it.
        uid = getIntent().getStringExtra("uid");
        batch_id = getIntent().getStringExtra("batch_id");
        exam_id = getIntent().getStringExtra("exam_id");
        student_spinner = findViewById(R.id.student_spinner);
        mark_input = findViewById(R.id.mark_input);
        remark_input = findViewById(R.id.remark_input);
        findViewById(R.id.save_button).setOnClickListener(this);
        student_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, student_names);
        student_spinner.setAdapter(student_adapter);
        adapter = new ExamScoreAdapter(items, this, uid, auth_key);
        list(adapter);
        connect_server();
    }

    @Override
    protected void connect_server() {
        // Clearing all three lists first keeps them the same length and order, so a reload after a
        // save adds no duplicate rows.
        items.clear();
        student_names.clear();
        student_ids.clear();
        Map<String, String> params = new HashMap<>();
        params.put("tag", "exams");
        params.put("level", "4");
        params.put("uid", uid);
        params.put("batch_id", batch_id);
        params.put("exam_id", exam_id);
        load(params, new Answer() {
            @Override
            public void parse(String response) throws Exception {
                JSONObject obj = new JSONObject(response);
                JSONObject header = obj.getJSONObject("header");
                // Fills course, batch and examination; a missing key throws, and load reports that
                // as no network.
                header(header);
                ((TextView) findViewById(R.id.subject)).setText(header.getString("subject"));
                max = header.getString("max_mark");
                ((TextView) findViewById(R.id.max_mark)).setText(max);
                JSONArray scores = obj.getJSONArray("scores");
                // An empty scores array shows the no-data warning, but still falls through to
                // refresh both adapters, which then show nothing.
                if (scores.length() == 0) {
                    noData();
                }
                for (int i = 0; i < scores.length(); i++) {
                    JSONObject row = scores.getJSONObject(i);
                    ExamScoreModel model = new ExamScoreModel();
                    // student_id, name and remark are required. A row lacking one throws inside
                    // parse, and load turns that into the no-network warning.
                    model.setId(row.getString("student_id"));
                    model.setName(row.getString("name"));
                    model.setRemark(row.getString("remark"));
                    // mark, grade and image are optional and stay null when the row lacks them.
                    if (row.has("mark")) model.setMark(row.getString("mark"));
                    if (row.has("grade")) model.setGrade(row.getString("grade"));
                    if (row.has("image")) model.setImage(row.getString("image"));
                    items.add(model);
                    student_names.add(model.getName());
                    student_ids.add(model.getId());
                }
                student_adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Nothing can be saved until a load has filled the spinner.
        if (student_ids.isEmpty()) {
            return;
        }
        String mark = mark_input.getText().toString().trim();
        if (mark.isEmpty()) {
            mark_input.setError(getString(R.string.mark_cannot_be_blank));
            return;
        }
        try {
            // Both strings are parsed as doubles. With max "50", a mark of "50" passes and "50.5"
            // is refused; a non-number in either string lands in the catch.
            if (Double.parseDouble(mark) > Double.parseDouble(max)) {
                mark_input.setError(getString(R.string.mark_above_maximum, max));
                return;
            }
        } catch (NumberFormatException e) {
            mark_input.setError(getString(R.string.please_check_input));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tag", "add_exam_score");
        params.put("uid", uid);
        params.put("exam_id", exam_id);
        // The spinner position is a valid index into student_ids because both lists come from the
        // same load.
        params.put("student_id", student_ids.get(student_spinner.getSelectedItemPosition()));
        params.put("marks", mark);
        params.put("remarks", remark_input.getText().toString().trim());
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString yields an empty string when status is missing, so such a reply
                    // takes the error branch.
                    if ("success".equals(obj.optString("status"))) {
                        toast(getString(R.string.mark_saved));
                        mark_input.setText("");
                        remark_input.setText("");
                        connect_server();
                    } else {
                        toast(obj.getString("error_msg"));
                    }
                } catch (Exception e) {
                    // Reached by an unparsable reply, or by a failure reply that lacks error_msg.
                    toast(getString(R.string.no_network_connection));
                }
            }
        });
    }

    /**
     * Uses the application context, so the toast can still show while this screen is finishing.
     */
    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
