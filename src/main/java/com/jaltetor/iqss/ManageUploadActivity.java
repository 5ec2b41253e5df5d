/*
 * Hosts ManageUploadFragment in the shared frame layout and exposes the most recently created
 * instance through a static accessor. Every menu choice finishes this screen, and the home item
 * first returns to UserHomeActivity's modules tab.
 */
package com.jaltetor.iqss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import fragments.ManageUploadFragment;

/** Staff's list of uploaded files: hosts ManageUploadFragment. */
public class ManageUploadActivity extends AppCompatActivity {
    /**
     * Set in onCreate and not cleared here, so getInstance gives null until the first onCreate and
     * after that the last instance created.
     */
    private static ManageUploadActivity instance;

    public static ManageUploadActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_screen);
        instance = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.manage_uploads));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new ManageUploadFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
        return true;
    }
}
