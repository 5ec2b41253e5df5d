/*
 * Lets the user pick an academic year and then shows two fragment pages for that year. onCreate
 * sets up the year spinner and the tab/pager pair, then asks the server for academic years. The
 * response fills two parallel lists that back the spinner. Picking a year installs a fresh pager
 * adapter, and each of its two fragments receives that year's key as the academic_year_id
 * argument. Any options-menu item closes the screen, and it also goes home when a teacher-profile
 * extra came with the intent.
 */
package courses;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.Response;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Screen;

/** A teacher's batches for an academic year: as class teacher (CourseFirstFragment) and as subject tutor (CourseSecondFragment). */
public class CoursesActivity extends Screen implements AdapterView.OnItemSelectedListener {
    /**
     * Only tested for null when an options item is chosen; it stays null when the intent has no
     * extras or no such string.
     */
    private String INTENT_TEACHER_PROFILE;
    /**
     * Display names for the spinner; index i here matches index i in academic_year_ids, so a
     * spinner position picks the matching key.
     */
    private final ArrayList<String> academic_year_list = new ArrayList<>();
    private final ArrayList<String> academic_year_ids = new ArrayList<>();
    private ArrayAdapter<String> adapter_academic_year;
    private Spinner academic_year_spinner;
    private LinearLayout spinner_layout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.courses_activity, getString(R.string.courses));
        if (getIntent().getExtras() != null)
            INTENT_TEACHER_PROFILE = getIntent().getExtras().getString("INTENT_TEACHER_PROFILE");
        spinner_layout = (LinearLayout) findViewById(R.id.spinner_layout);
        academic_year_spinner = (Spinner) findViewById(R.id.academic_year_spinner);
        // The adapter wraps academic_year_list itself, so connect_server refreshes the spinner by
        // refilling that list and calling notifyDataSetChanged.
        adapter_academic_year = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, academic_year_list);
        academic_year_spinner.setAdapter(adapter_academic_year);
        academic_year_spinner.setOnItemSelectedListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.courses_class_teacher)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.courses_tutor)));
        viewPager = (ViewPager) findViewById(R.id.pager);
        // These two listeners keep tab and page in step both ways: swiping selects the tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Runs last because the response handler uses the adapter and spinner_layout set up above.
        connect_server();
    }

    @Override
    protected void connect_server() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("tag", "getAcademicYears");
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both lists are cleared before parsing, so a repeated call replaces the years
                // instead of appending duplicates.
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
                // An empty list hides the spinner row and shows the no-academic-year warning,
                // whether the server sent no years or parsing failed before the first one.
                if (academic_year_list.isEmpty()) {
                    spinner_layout.setVisibility(View.GONE);
                    warning.show(getString(R.string.no_data), getString(R.string.no_academic_year_found), 1);
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Read into a final local so the anonymous adapter below captures this year's key; each
        // new selection builds a new adapter with its own key.
        final String academic_year_id = academic_year_ids.get(position);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Page 0 is the class-teacher fragment and every other index is the tutor
                // fragment; the getCount of 2 matches the two tabs added in onCreate.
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
        // Replacing the adapter can leave the pager on another page, so it is moved back to
        // whichever tab is selected.
        viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, not only a specific one, finishes the screen.
        finish();
        if (INTENT_TEACHER_PROFILE != null)
            home(new Intent().putExtra("help", "help"));
        return super.onOptionsItemSelected(item);
    }
}
