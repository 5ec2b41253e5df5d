package courses;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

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

/** A teacher's batches for an academic year: as class teacher (CourseFirstFragment) and as subject tutor (CourseSecondFragment). */
public class CoursesActivity extends AppCompatActivity implements Warning.callback, AdapterView.OnItemSelectedListener {
    private String uid, auth_key, INTENT_TEACHER_PROFILE;
    private final ArrayList<String> academic_year_list = new ArrayList<>();
    private final ArrayList<String> academic_year_ids = new ArrayList<>();
    private ArrayAdapter<String> adapter_academic_year;
    private Spinner academic_year_spinner;
    private LinearLayout spinner_layout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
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
        setContentView(R.layout.courses_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.courses));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
        if (getIntent().getExtras() != null)
            INTENT_TEACHER_PROFILE = getIntent().getExtras().getString("INTENT_TEACHER_PROFILE");
        spinner_layout = (LinearLayout) findViewById(R.id.spinner_layout);
        academic_year_spinner = (Spinner) findViewById(R.id.academic_year_spinner);
        adapter_academic_year = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, academic_year_list);
        academic_year_spinner.setAdapter(adapter_academic_year);
        academic_year_spinner.setOnItemSelectedListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.courses_class_teacher)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.courses_tutor)));
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        getAcademicYear();
    }

    private void getAcademicYear() {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                academic_year_list.clear();
                academic_year_ids.clear();
                try {
                    JSONArray years = new JSONObject(response).getJSONArray("academicYears");
                    for (int i = 0; i < years.length(); i++) {
                        academic_year_list.add(years.getJSONObject(i).getString("name"));
                        academic_year_ids.add(years.getJSONObject(i).getString("key"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter_academic_year.notifyDataSetChanged();
                if (academic_year_list.isEmpty()) {
                    spinner_layout.setVisibility(View.GONE);
                    warning.show(getString(R.string.no_data), getString(R.string.no_academic_year_found), 1);
                }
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
                params.put("uid", uid);
                params.put("tag", "getAcademicYears");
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final String academic_year_id = academic_year_ids.get(position);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                Fragment fragment = i == 0 ? new CourseFirstFragment() : new CourseSecondFragment();
                Bundle args = new Bundle();
                args.putString("academic_year_id", academic_year_id);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        if (INTENT_TEACHER_PROFILE != null) {
            Intent home = new Intent(this, UserHomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("help", "help");
            home.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(home);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        getAcademicYear();
    }
}
