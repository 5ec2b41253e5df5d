/*
 * Fetches the stations of the device's route for one trip (section_id) and mode, and lists them by
 * name. A tap opens Attendance for that station. The uid, device_id, section_id and mode come from
 * the launching intent and are passed on unchanged. A missing answer, an error answer or an empty
 * list is shown through Warning. retry hides the warning and requests the list again. Back and the
 * up arrow both return to dashboard rather than the previous screen.
 */
package transport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.Warning;

/** The stations of the device's route for one trip and mode; a station opens Attendance for its students. */
public class stations_select extends AppCompatActivity implements Warning.callback {
    /**
     * ids and names grow together, so a row's position in names finds its station id.
     */
    private final List<String> ids = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    /**
     * The adapter is built over names itself, so rows added later appear after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;
    private String uid, device_id, section_id, mode, auth_key;
    private ProgressBar progressBar;
    private Warning warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stations_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.select_station));
        // All four values are needed for the station request and are passed on to Attendance.
        Bundle extras = getIntent().getExtras();
        uid = extras.getString("uid");
        device_id = extras.getString("device_id");
        section_id = extras.getString("section_id");
        mode = extras.getString("mode");
        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        // This activity is the Warning's callback, so the warning's retry action calls retry
        // below.
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ListView list = (ListView) findViewById(R.id.stations);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The station id comes from ids at the tapped position; the other extras are
                // forwarded as received.
                Intent intent = new Intent(getApplicationContext(), Attendance.class);
                intent.putExtra("uid", uid);
                intent.putExtra("mode", mode);
                intent.putExtra("station_id", ids.get(position));
                intent.putExtra("section_id", section_id);
                intent.putExtra("device_id", device_id);
                startActivity(intent);
                // The station list closes, so the next screen does not come back here through the
                // back stack.
                finish();
            }
        });
        // The list loads as soon as the screen is built; retry repeats this same call.
        connect_to_server();
    }

    void connect_to_server() {
        // The bar stays visible until one of the two listeners hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                parse_stations(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The last argument selects the network-failure kind of warning, also used by the
                // other screens for lost connections.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("tag", "station_list");
                data.put("device_id", device_id);
                data.put("section_id", section_id);
                data.put("mode", mode);
                data.put("uid", uid);
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads the stations answer: an error answer shows its message, otherwise each station's id
     * and name is appended.
     */
    void parse_stations(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean reads a missing or non-boolean error field as false, so such an answer is
            // treated as a station list.
            if (json.optBoolean("error")) {
                // The server message fills both the title and the description of the warning.
                warning.show(json.getString("message"), json.getString("message"), 1);
                return;
            }
            JSONArray stations = json.getJSONArray("stations");
            // Entries are appended, not replacing earlier ones, so the lists hold every station
            // parsed so far.
            for (int i = 0; i < stations.length(); i++) {
                ids.add(stations.getJSONObject(i).getString("id"));
                names.add(stations.getJSONObject(i).getString("name"));
            }
            // An empty list still reaches notifyDataSetChanged but also shows a no-stations
            // warning.
            if (stations.length() == 0) {
                warning.show(getString(R.string.no_stations), getString(R.string.no_data_description), 1);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            warning.show(getString(R.string.unable_fetch_data), getString(R.string.unable_fetch_data), 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only uid and device_id go back, so the attendant picks the trip and mode again on
        // dashboard.
        Intent dash = new Intent(getApplicationContext(), dashboard.class);
        dash.putExtra("uid", uid);
        dash.putExtra("device_id", device_id);
        startActivity(dash);
        finish();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
