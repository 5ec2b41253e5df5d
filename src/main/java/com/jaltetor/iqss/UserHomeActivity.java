package com.jaltetor.iqss;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import Database.SQLiteHandler;
import fragments.AdminModuleFragment;
import fragments.CustomModuleFragment;
import fragments.ParentModuleFragment;
import fragments.StudentModuleFragment;
import fragments.TeacherModuleFragment;

/**
 * The home screen: the home feed tab and the module grid tab. The FRAGMENT extra names the tab to open.
 */
public class UserHomeActivity extends AppCompatActivity {
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_home);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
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
        setIntent(intent);
        openTab(intent);
    }

    private void openTab(Intent intent) {
        String tab = intent.getStringExtra("FRAGMENT");
        navigation.setSelectedItemId(tab != null ? Integer.parseInt(tab) : R.id.tab_home);
    }

    private void showTab(int id) {
        Fragment fragment = id == R.id.tab_modules ? moduleFragment() : homeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    private Fragment homeFragment() {
        return new DashboardFragment();
    }

    /** The module grid of the signed-in user's type. */
    private Fragment moduleFragment() {
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        String user_type = db.getUserDetails().get("user_type");
        db.close();
        if ("1".equals(user_type)) {
            return new ParentModuleFragment();
        } else if ("2".equals(user_type)) {
            return new StudentModuleFragment();
        } else if ("3".equals(user_type)) {
            return new TeacherModuleFragment();
        } else if ("4".equals(user_type)) {
            return new AdminModuleFragment();
        }
        return new CustomModuleFragment();
    }
}
