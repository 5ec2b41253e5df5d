package custom_timetable;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.timetablecustom_Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import data.timetable_model;
import dorlenix.appconfig;
import dorlenix.appcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.TimeTableModel;
import support.Warning;

/** Timetable of a batch (intent=list_batch), a teacher (module=teacher_timetable), a student (uid extra) or the signed-in user (FLAG), one weekday at a time. */
public class timetable_custom extends AppCompatActivity implements Warning.callback, AdapterView.OnItemSelectedListener {
    private String uid, auth_key, intent, batch_id, teacher_id, student_id, module, FLAG, INTENT_STUDENT_MODULE;
    private Spinner day_spinner;
    private ProgressBar progressBar;
    private Warning warning;
    private JSONArray days = new JSONArray();
    private final ArrayList<String> day_names = new ArrayList<>();
    private ArrayAdapter<String> day_adapter;
    private final ArrayList<timetable_model> items = new ArrayList<>();
    private final HashMap<String, ArrayList<TimeTableModel>> electives = new HashMap<>();
    private timetablecustom_Adapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(new Locale(new SessionManager(newBase).get_language()));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_custom);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.timetable));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent = extras.getString("intent");
            batch_id = extras.getString("batch_id");
            teacher_id = extras.getString("teacher_id");
            module = extras.getString("module");
            FLAG = extras.getString("FLAG");
            INTENT_STUDENT_MODULE = extras.getString("INTENT_STUDENT_MODULE");
            if (FLAG == null)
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

    private void connect_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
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
                    warning.show(getString(R.string.no_data), getString(R.string.no_timetable), 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "timetable");
                params.put("uid", uid);
                if ("list_batch".equals(intent) && batch_id != null)
                    params.put("batch_id", batch_id);
                else if ("teacher_timetable".equals(module) && teacher_id != null)
                    params.put("teacher_id", teacher_id);
                else if (student_id != null)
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
        appcontroller.getInstance().addToRequestQueue(request);
    }

    private void show_day(int position) {
        items.clear();
        electives.clear();
        try {
            JSONArray periods = days.getJSONObject(position).getJSONArray("periods");
            for (int i = 0; i < periods.length(); i++) {
                JSONObject period = periods.getJSONObject(i);
                timetable_model model = new timetable_model();
                model.setTime(period.getString("id"));
                model.setStart_time(period.getString("start_time"));
                model.setEnd_time(period.getString("end_time"));
                model.setSubject(period.getString("subject"));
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
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        if (item.getItemId() == R.id.homeMenu || INTENT_STUDENT_MODULE != null) {
            finish();
            Intent home = new Intent(this, UserHomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(home);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }
}
