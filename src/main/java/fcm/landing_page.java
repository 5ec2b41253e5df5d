/*
 * Displays one notification's module as the toolbar title, with its header, date and message in
 * three text views. All four are read from intent extras, so an absent extra gives null, and the
 * screen makes no server call.
 */
package fcm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jaltetor.iqss.R;

/**
 * Shows one notification that has no screen of its own: its module, title, date and message.
 */
public class landing_page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setTitle(getIntent().getStringExtra("module"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.header)).setText(getIntent().getStringExtra("header"));
        ((TextView) findViewById(R.id.date)).setText(getIntent().getStringExtra("date"));
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen, returning to whatever started it.
        finish();
        return true;
    }
}
