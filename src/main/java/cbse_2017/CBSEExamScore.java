/*
 * Shows CBSE exam scores in a list fed by CBSEScoreAdapter, using the inherited ExamScreen helpers
 * to set the layout, attach the list and post requests. onCreate reads the user type from
 * SQLiteHandler and takes the batch, exam and student ids from the Intent. It then either hides
 * the search box or wires it to the adapter's filter, and calls connect_server. connect_server
 * posts tag "cbse_exam_17" at level 3, fills the header and subject line, turns each "scores" row
 * into a CBSEModel and hands the list to the adapter.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import exams.ExamScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CBSE scores: a student or parent sees the subject scores of an exam group (exam_id = exam group id);
 * a teacher or admin sees every student's score in one scheduled subject (exam_id = schedule id), with a search.
 */
public class CBSEExamScore extends ExamScreen {
    ArrayList<CBSEModel> items = new ArrayList<>();
    CBSEScoreAdapter adapter;
    String batch_id, exam_id, student_id, user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbse_exam_score, R.string.scores);
        SQLiteHandler db = new SQLiteHandler(this);
        // The database is needed only for this value, so it is closed right away.
        user_type = db.getUserDetails().get("user_type");
        db.close();
        // An explicit "uid" extra overrides the inherited uid; without one, the inherited value is
        // kept.
        if (getIntent().getStringExtra("uid") != null) {
            uid = getIntent().getStringExtra("uid");
        }
        batch_id = getIntent().getStringExtra("batch_id");
        exam_id = getIntent().getStringExtra("exam_id");
        student_id = getIntent().getStringExtra("student_id");
        EditText search = findViewById(R.id.search);
        adapter = new CBSEScoreAdapter(items, this, uid, auth_key);
        list(adapter);
        // Types "1" and "2" get no search box. Every other type filters the list as the text
        // changes.
        if (user_type.equals("1") || user_type.equals("2")) {
            search.setVisibility(View.GONE);
        } else {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.filiter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        connect_server();
    }

    @Override
    protected void connect_server() {
        // The list is cleared first, so a repeated call does not append a second copy of the rows.
        items.clear();
        Map<String, String> params = new HashMap<>();
        params.put("tag", "cbse_exam_17");
        params.put("level", "3");
        params.put("uid", uid);
        params.put("batch_id", batch_id);
        params.put("exam_id", exam_id);
        // student_id is sent only for user type "1", and only when the Intent supplied one.
        if (user_type.equals("1") && student_id != null) {
            params.put("student_id", student_id);
        }
        load(params, new Answer() {
            @Override
            public void parse(String response) throws Exception {
                JSONObject obj = new JSONObject(response);
                JSONObject header = obj.getJSONObject("header");
                header(header);
                ((TextView) findViewById(R.id.subject)).setText(header.optString("subject"));
                JSONArray scores = obj.getJSONArray("scores");
                // On an empty array noData is called, yet the adapter is still updated below with
                // the empty list.
                if (scores.length() == 0) {
                    noData();
                }
                for (int i = 0; i < scores.length(); i++) {
                    JSONObject row = scores.getJSONObject(i);
                    CBSEModel model = new CBSEModel();
                    model.setId(row.optString("id"));
                    model.setRemark(row.optString("remark"));
                    // Optional fields are set only when their keys are present, so a missing key
                    // leaves null on the model, not an empty string.
                    if (row.has("subject")) model.setSubject(row.getString("subject"));
                    if (row.has("student_name")) model.setStudent_name(row.getString("student_name"));
                    if (row.has("roll_no")) model.setRoll_no(row.getString("roll_no"));
                    if (row.has("path")) model.setImage_path(row.getString("path"));
                    if (row.has("status")) model.setStatus(row.getString("status"));
                    if (row.has("total")) model.setTotal(row.getString("total"));
                    if (row.has("grade")) model.setGrade(row.getString("grade"));
                    // The four component scores come as a group. If written_exam is present but
                    // any companion key is missing, getString throws JSONException, and parse
                    // passes it on through its throws clause.
                    if (row.has("written_exam")) {
                        model.setWritten_exam(row.getString("written_exam"));
                        model.setPeriodic_test(row.getString("periodic_test"));
                        model.setNote_book(row.getString("note_book"));
                        model.setSubject_enrichment(row.getString("subject_enrichment"));
                    }
                    // The two named splits follow the same rule: split1_name means the other three
                    // keys must be present too.
                    if (row.has("split1_name")) {
                        model.setSplit1_name(row.getString("split1_name"));
                        model.setSplit1_score(row.getString("split1_score"));
                        model.setSplit2_name(row.getString("split2_name"));
                        model.setSplit2_score(row.getString("split2_score"));
                    }
                    items.add(model);
                }
                // This is the same list object the adapter was built with; the view is then
                // refreshed.
                adapter.set_items(items);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
