/*
 * Lists the routes given in the "data" extra and, on a tap, registers this device for that route
 * with an add_device request. The route names and ids are read into lists in the same order, so a
 * row's position finds its id. The server's answer decides what follows. An error message is
 * shown; an approval opens dashboard with the uid and device_id; otherwise the screen says
 * approval is still missing. All feedback goes to the single message text view.
 */
package transport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes a registered transport device may pick from, given the sign-in answer's routes. The pick is
 * sent with add_device; the device then waits for the school's approval, and once approved opens dashboard.
 */
public class routes_list extends AppCompatActivity {
    /**
     * Holds route ids in the same order as the names shown in the list, so index i of one matches
     * row i of the other.
     */
    private final List<String> ids = new ArrayList<String>();
    private String uid, device_id, auth_key;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routes_list);
        uid = getIntent().getStringExtra("uid");
        device_id = getIntent().getStringExtra("device_id");
        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        message = (TextView) findViewById(R.id.message);
        List<String> names = new ArrayList<String>();
        // A JSONException stops the loop, so routes read before it still appear; the failure is
        // only printed.
        try {
            JSONArray routes = new JSONObject(getIntent().getStringExtra("data")).getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                names.add(routes.getJSONObject(i).getString("name"));
                ids.add(routes.getJSONObject(i).getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView list = (ListView) findViewById(R.id.routes);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes ids directly, because the adapter shows names in the
                // same order.
                choose_route(ids.get(position));
            }
        });
    }

    void choose_route(final String route_id) {
        // This text stays until the answer or the network error replaces it.
        message.setText(getString(R.string.configuring));
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The error flag is checked first, so an error answer shows its message even
                    // if it also carries approved.
                    if (json.getBoolean("error")) {
                        message.setText(json.getString("message"));
                    } else if (!json.isNull("approved") && json.getBoolean("approved")) {
                        Intent intent = new Intent(getApplicationContext(), dashboard.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("device_id", device_id);
                        startActivity(intent);
                        // The route list is finished once dashboard starts, so Back from dashboard
                        // does not reopen it.
                        finish();
                    } else {
                        message.setText(getString(R.string.no_approve));
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON or lacks error or message ends here.
                    message.setText(getString(R.string.unable_fetch_data));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached when the request gets no usable answer, for example no connection.
                message.setText(getString(R.string.no_network_connection));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "add_device");
                params.put("device_id", device_id);
                params.put("uid", uid);
                params.put("route_id", route_id);
                return params;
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
}
