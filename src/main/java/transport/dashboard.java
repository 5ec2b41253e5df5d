package transport;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jaltetor.iqss.R;

/**
 * The screen of a transport device that the school has approved: the attendant picks the trip (section 1
 * morning, 2 afternoon) and whether students board (entry) or leave (exit). At the school end of a trip
 * (morning exit, afternoon entry) the whole route is marked at once; otherwise a station is picked first.
 */
public class dashboard extends AppCompatActivity implements View.OnClickListener {
    private String uid, device_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.transport_attendance));
        uid = getIntent().getStringExtra("uid");
        device_id = getIntent().getStringExtra("device_id");
        if (device_id == null) {
            // Attendance comes back with the uid only: this device's id is the one login registered
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        findViewById(R.id.morning_entry).setOnClickListener(this);
        findViewById(R.id.morning_exit).setOnClickListener(this);
        findViewById(R.id.afternoon_entry).setOnClickListener(this);
        findViewById(R.id.afternoon_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String section_id = id == R.id.morning_entry || id == R.id.morning_exit ? "1" : "2";
        String mode = id == R.id.morning_entry || id == R.id.afternoon_entry ? "entry" : "exit";
        Intent intent;
        if (mode.equals("exit") && section_id.equals("1") || mode.equals("entry") && section_id.equals("2")) {
            intent = new Intent(this, Attendance.class);
        } else {
            intent = new Intent(this, stations_select.class);
        }
        intent.putExtra("uid", uid);
        intent.putExtra("device_id", device_id);
        intent.putExtra("section_id", section_id);
        intent.putExtra("mode", mode);
        startActivity(intent);
        finish();
    }
}
