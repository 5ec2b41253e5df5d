/*
 * Builds the home screen from a bottom navigation bar and swaps the home, modules or profile
 * fragment into frame_container as tabs are selected. The user_type read from the local database
 * decides whether the profile tab exists and which module and profile fragments are used. openTab
 * selects the tab named by the FRAGMENT extra, both on creation and on each new intent. Selecting
 * a tab calls the navigation listener, which calls showTab.
 */
package com.jaltetor.iqss;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import Database.SQLiteHandler;
import fragments.AdminModuleFragment;
import fragments.CustomModuleFragment;
import fragments.ParentModuleFragment;
import fragments.StudentModuleFragment;
import fragments.TeacherModuleFragment;
import menu_items.profile_parent_fragment;
import menu_items.profile_student_fragment;
import menu_items.profile_teacher_fragment;
import zalmeria.ZalmeRiaPopUp;

/**
 * The home screen: the home feed tab, the module grid tab and, for students, parents and teachers, the own profile
 * tab. The FRAGMENT extra names the tab to open. Its menu switches school or role.
 */
public class UserHomeActivity extends AppCompatActivity {
    private BottomNavigationView navigation;
    /**
     * Compared with the codes "1" to "4" below.
     */
    private String user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        user_type = db.getUserDetails().get("user_type");
        db.close();
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Only types "1", "2" and "3" keep the profile tab.
        if (!"1".equals(user_type) && !"2".equals(user_type) && !"3".equals(user_type)) {
            navigation.getMenu().removeItem(R.id.tab_profile);
        }
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        openTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the extras of the latest intent.
        setIntent(intent);
        openTab(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.switch_role) {
            // Opens ZalmeRiaPopUp with INTENT set to SETTINGS_INTENT; the options menu offers to
            // switch school or role here.
            startActivity(new Intent(this, ZalmeRiaPopUp.class).putExtra("INTENT", "SETTINGS_INTENT"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openTab(Intent intent) {
        String tab = intent.getStringExtra("FRAGMENT");
        // FRAGMENT holds a menu item id as a decimal string, as Screen.home and ExamScreen put
        // String.valueOf(R.id.tab_modules). Without the extra, the home tab opens.
        navigation.setSelectedItemId(tab != null ? Integer.parseInt(tab) : R.id.tab_home);
    }

    private void showTab(int id) {
        // Any id other than the modules and profile tabs opens the home feed.
        Fragment fragment = id == R.id.tab_modules ? moduleFragment() : id == R.id.tab_profile ? profileFragment() : homeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    private Fragment homeFragment() {
        return new DashboardFragment();
    }

    /** The signed-in parent's, student's or teacher's own profile: no arguments. */
    private Fragment profileFragment() {
        if ("1".equals(user_type)) {
            return new profile_parent_fragment();
        } else if ("2".equals(user_type)) {
            return new profile_student_fragment();
        }
        // Type "3", and any type not matched above, gets the teacher profile.
        return new profile_teacher_fragment();
    }

    /** The module grid of the signed-in user's type. */
    private Fragment moduleFragment() {
        if ("1".equals(user_type)) {
            return new ParentModuleFragment();
        } else if ("2".equals(user_type)) {
            return new StudentModuleFragment();
        } else if ("3".equals(user_type)) {
            return new TeacherModuleFragment();
        } else if ("4".equals(user_type)) {
            return new AdminModuleFragment();
        }
        // Any other type, null included, gets the custom module grid.
        return new CustomModuleFragment();
    }
}
