package transport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaltetor.iqss.R;

/**
 * The screen of a transport device that the school has approved.
 */
public class dashboard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_dashboard);
    }
}
