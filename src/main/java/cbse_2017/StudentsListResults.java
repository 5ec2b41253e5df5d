/*
 * Lists the students of a batch through an inline RecyclerView adapter over CBSEModel rows, and
 * opens ExamResultsActivity for the tapped student. onCreate takes uid and batch_id from the
 * Intent, attaches the adapter through the inherited list helper and calls connect_server.
 * connect_server posts tag "cbse17_exam_result" at level 1 and refills the list from the
 * "students" array.
 */
package cbse_2017;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import exams.ExamScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A teacher's list of a CBSE batch's students (extras uid, batch_id); a tap opens the student's result card. */
public class StudentsListResults extends ExamScreen {
    ArrayList<CBSEModel> items = new ArrayList<>();
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    String batch_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbsc_skill_recyclerview, R.string.exam_results);
        // This always overwrites the inherited uid, with null if the extra is missing.
        uid = getIntent().getStringExtra("uid");
        batch_id = getIntent().getStringExtra("batch_id");
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Uses the platform's two-line list item: text1 holds the name and text2 the
                // admission number.
                View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the row
                // view.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final CBSEModel item = items.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getStudent_name());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.getAdmission_no());
                // Rebinding replaces the listener on a recycled view, so a tap targets the item at
                // this position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudentsListResults.this, ExamResultsActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("batch_id", batch_id);
                        // The row's id is the student id that the result card expects.
                        intent.putExtra("student_id", item.getId());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list(adapter);
        connect_server();
    }

    @Override
    protected void connect_server() {
        // The list is cleared before the request, so a reload does not duplicate rows.
        items.clear();
        Map<String, String> params = new HashMap<>();
        params.put("tag", "cbse17_exam_result");
        params.put("level", "1");
        params.put("uid", uid);
        params.put("batch_id", batch_id);
        load(params, new Answer() {
            @Override
            public void parse(String response) throws Exception {
                JSONArray students = new JSONObject(response).getJSONArray("students");
                // For an empty array noData is called and the loop adds nothing; the adapter is
                // still notified.
                if (students.length() == 0) {
                    noData();
                }
                for (int i = 0; i < students.length(); i++) {
                    JSONObject row = students.getJSONObject(i);
                    CBSEModel model = new CBSEModel();
                    // getString throws JSONException if a row lacks id, name or admission_no. Rows
                    // added before it stay in items, but notifyDataSetChanged below is not
                    // reached.
                    model.setId(row.getString("id"));
                    model.setStudent_name(row.getString("name"));
                    model.setAdmission_no(row.getString("admission_no"));
                    items.add(model);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
