package menu_items;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.TeacherListAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

/** The school's teachers with their employee numbers. */
public class teacher_list extends AppCompatActivity implements Warning.callback {
    private String uid, auth_key, INTENT_ADMIN_MODULE;
    private final ArrayList<list_student_model> models = new ArrayList<>();
    private TeacherListAdapter adapter;
    private ProgressBar progressBar;
    private Warning warning;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(new Locale(new SessionManager(newBase).get_language()));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.teachers));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        if (getIntent().getExtras() != null)
            INTENT_ADMIN_MODULE = getIntent().getExtras().getString("INTENT_ADMIN_MODULE");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new TeacherListAdapter(this, models, auth_key);
        listView.setAdapter(adapter);
        connect_server();
    }

    private void connect_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                models.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("teachers");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        list_student_model model = new list_student_model();
                        model.setId(object.getInt("id"));
                        model.setName(object.getString("name"));
                        if (object.has("employee_no"))
                            model.setEmployee_no(object.getString("employee_no"));
                        if (object.has("path"))
                            model.setImagePath(object.getString("path"));
                        models.add(model);
                    }
                    if (array.length() == 0)
                        warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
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
                params.put("tag", "teachers_list");
                params.put("uid", uid);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        if (INTENT_ADMIN_MODULE != null) {
            Intent home = new Intent(this, UserHomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(home);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }
}
