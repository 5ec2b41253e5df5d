/*
 * Requests a timetable from the server and keeps the whole response in days. The "day" names from
 * that response fill the spinner, and show_day turns the chosen day's periods into row models plus
 * a map of elective options per period. Which timetable is requested depends on the extras read in
 * onCreate: a batch id beats a teacher id, and a teacher id beats a student id. Changing the
 * spinner re-runs show_day on the stored days array without another request.
 */
package custom_timetable;

import adapter.timetablecustom_Adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.Response;
import com.jaltetor.iqss.R;

import data.timetable_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Screen;
import support.TimeTableModel;

/** Timetable of a batch (intent=list_batch), a teacher (module=teacher_timetable), a student (uid extra) or the signed-in user (FLAG), one weekday at a time. */
public class timetable_custom extends Screen implements AdapterView.OnItemSelectedListener {
    /**
     * All stay null unless supplied as extras; connect_server sends at most one of batch_id,
     * teacher_id or student_id.
     */
    private String intent, batch_id, teacher_id, student_id, module, FLAG, INTENT_STUDENT_MODULE;
    private Spinner day_spinner;
    /**
     * Starts as an empty array, not null, so the length check in onItemSelected works before any
     * response arrives; each element holds a day name and its periods.
     */
    private JSONArray days = new JSONArray();
    /**
     * Parallel to days: entry i is the "day" of days element i, which is how a spinner position
     * indexes days.
     */
    private final ArrayList<String> day_names = new ArrayList<>();
    private ArrayAdapter<String> day_adapter;
    private final ArrayList<timetable_model> items = new ArrayList<>();
    /**
     * Keyed by a period's id, the same string stored through setTime; only periods with a
     * non-empty electives array get an entry.
     */
    private final HashMap<String, ArrayList<TimeTableModel>> electives = new HashMap<>();
    private timetablecustom_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.timetable_custom, getString(R.string.timetable));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent = extras.getString("intent");
            batch_id = extras.getString("batch_id");
            teacher_id = extras.getString("teacher_id");
            module = extras.getString("module");
            FLAG = extras.getString("FLAG");
            INTENT_STUDENT_MODULE = extras.getString("INTENT_STUDENT_MODULE");
            // The uid extra counts as a student id only here; for example, with FLAG absent and
            // module null, student_id takes the uid extra.
            if (FLAG == null && !"teacher_timetable".equals(module))
                student_id = extras.getString("uid");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        day_spinner = (Spinner) findViewById(R.id.day_spinner);
        day_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, day_names);
        day_spinner.setAdapter(day_adapter);
        day_spinner.setOnItemSelectedListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new timetablecustom_Adapter(items, this, electives);
        recyclerView.setAdapter(adapter);
        connect_server();
    }

    @Override
    protected void connect_server() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("tag", "timetable");
        params.put("uid", uid);
        // The first matching branch wins: with intent list_batch, batch_id "5" and teacher_id "7",
        // only batch_id is sent; when none matches, only tag and uid go out.
        if ("list_batch".equals(intent) && batch_id != null)
            params.put("batch_id", batch_id);
        else if ("teacher_timetable".equals(module) && teacher_id != null)
            params.put("teacher_id", teacher_id);
        else if (student_id != null)
            params.put("student_id", student_id);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing so the progress bar goes away whether parsing succeeds or
                // fails.
                progressBar.setVisibility(View.GONE);
                try {
                    days = new JSONObject(response).getJSONArray("timetable");
                    day_names.clear();
                    for (int i = 0; i < days.length(); i++)
                        day_names.add(days.getJSONObject(i).getString("day"));
                    day_adapter.notifyDataSetChanged();
                    if (days.length() == 0)
                        warning.show(getString(R.string.no_data), getString(R.string.no_timetable), 1);
                    else
                        show_day(day_spinner.getSelectedItemPosition() < 0 ? 0 : day_spinner.getSelectedItemPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed response shows the same no-timetable warning as an empty one.
                    warning.show(getString(R.string.no_data), getString(R.string.no_timetable), 1);
                }
            }
        });
    }

    private void show_day(int position) {
        // Both collections are cleared and refilled in place before the adapter is notified, so
        // the rows reflect one day only.
        items.clear();
        electives.clear();
        try {
            // position must be a valid index into days; callers ensure this through the length
            // check or the non-empty branch.
            JSONArray periods = days.getJSONObject(position).getJSONArray("periods");
            for (int i = 0; i < periods.length(); i++) {
                JSONObject period = periods.getJSONObject(i);
                timetable_model model = new timetable_model();
                // The period's id is stored as the model's time and later used as the electives
                // key.
                model.setTime(period.getString("id"));
                model.setStart_time(period.getString("start_time"));
                model.setEnd_time(period.getString("end_time"));
                model.setSubject(period.getString("subject"));
                // optString yields an empty string when a key is missing, whereas the getString
                // calls above throw and end the loop, keeping only the periods already added.
                model.setEmployee(period.optString("employee"));
                model.setCourse(period.optString("course"));
                model.setBatch(period.optString("batch"));
                JSONArray list = period.optJSONArray("electives");
                if (list != null && list.length() > 0) {
                    ArrayList<TimeTableModel> models = new ArrayList<>();
                    for (int j = 0; j < list.length(); j++) {
                        TimeTableModel elective = new TimeTableModel();
                        elective.setTeacherName(list.getJSONObject(j).getString("teacher"));
                        elective.setSubjectName(list.getJSONObject(j).getString("subject"));
                        models.add(elective);
                    }
                    electives.put(model.getTime(), models);
                }
                items.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so a partly parsed day is still shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Guards the index into days, for example a spinner position that arrives while days is
        // still the empty initial array.
        if (days.length() > position)
            show_day(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home-menu item, or any item when INTENT_STUDENT_MODULE was supplied, finishes and
        // goes home; otherwise the screen only finishes.
        if (item.getItemId() == R.id.homeMenu || INTENT_STUDENT_MODULE != null) {
            finish();
            home(new Intent());
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
