/*
 * Builds a two-tab attendance screen: a students tab with course_select_fragment, given the
 * launcher's intent extra, and a teachers tab with TeacherBatchFragment, given today's date.
 * addTab fills two parallel lists that the pager adapter reads by position, so tab order follows
 * the order of the addTab calls.
 */
package com.jaltetor.iqss;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fragments.TeacherBatchFragment;
import fragments.course_select_fragment;

/**
 * The admin's attendance screen (AdminModuleFragment, extra intent="attendance_admin"): one tab per launcher,
 * students' attendance (course_select_fragment, for a year, course and batch; argument intent) and teachers' attendance
 * (TeacherBatchFragment, for a department and date).
 */
public class AttendanceTabbed extends AppCompatActivity {
    /**
     * fragments and titles stay the same length and keep matching indexes because only addTab
     * changes them, and it adds to both together.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_tabbed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle studentArgs = new Bundle();
        studentArgs.putString("intent", getIntent().getStringExtra("intent"));
        addTab(getString(R.string.students), new course_select_fragment(), studentArgs);
        Bundle teacherArgs = new Bundle();
        // No Locale is given, so the month abbreviation follows the device's default locale. For
        // example, the 5th of a month gives "05", then the month's short name, then the four-digit
        // year.
        teacherArgs.putString("date", new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime()));
        addTab(getString(R.string.teachers), new TeacherBatchFragment(), teacherArgs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter hands out the instances built above; FragmentPagerAdapter asks getItem only
        // for a page whose fragment the fragment manager does not already hold.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    private void addTab(String title, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
