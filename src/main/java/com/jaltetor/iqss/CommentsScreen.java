/*
 * Shows one fragment in the frame under a toolbar titled for complaints and passes every menu
 * choice to that fragment. The fragment comes from newFragment, which a subclass can override to
 * show a different one.
 */
package com.jaltetor.iqss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import fragments.SimpleFragment;

/**
 * The complaints screen: holds fragments.SimpleFragment, which reads this screen's extras
 * (uid, module, student_id, Intent) and handles its menu (home, up).
 */
public class CommentsScreen extends AppCompatActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.complaints));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // onOptionsItemSelected forwards to this field, so it is set here in onCreate, before any
        // menu event. The replace runs on every onCreate, recreation included.
        fragment = newFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /** The fragment this screen holds. */
    protected Fragment newFragment() {
        return new SimpleFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's answer is returned as it is, so the fragment decides whether the event
        // counts as handled.
        return fragment.onOptionsItemSelected(item);
    }
}
