/*
 * Shows one collector, passed in as a Serializable CollectorModel, and manages whom it is shared
 * with. onCreate fills the detail fields. It then either builds a single local row describing the
 * incoming share, or wires the share button and asks the server for the current shares. send posts
 * a Volley request with tag "collectors" and an Authorization-Key header. Its response handler
 * looks at which keys are present to decide whether to refresh the list, confirm a share or show
 * an error.
 */
package collectors;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import Database.SQLiteHandler;
import dorlenix.appconfig;
import dorlenix.appcontroller;

/**
 * A collector's details. Extras: array (CollectorModel), INTENT. For the parent's own collector
 * (INTENT "COLLECTORS_LIST") it lists whom the collector is shared with and shares it by e-mail;
 * for a collector shared with this parent ("SHARED_COLLETORS_LIST") it shows that share, to remove.
 */
public class CollectorDetails extends AppCompatActivity {
    private CollectorModel model;
    private String uid, auth_key;
    /**
     * Backs the adapter. It is cleared and refilled in place, so the adapter keeps seeing the same
     * list object.
     */
    private final ArrayList<CollectorModel> shares = new ArrayList<>();
    private SharedDetailsAdapter adapter;
    private EditText share_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collector_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.collector_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        // The uid comes from the stored user row, and the same row supplies the user type given to
        // the adapter below.
        uid = user.get("uid");
        db.close();
        // When no key was ever saved, an empty string is sent as the header value.
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        // The "array" extra holds the CollectorModel itself, not an array.
        model = (CollectorModel) getIntent().getSerializableExtra("array");
        show(R.id.name, model.getName());
        show(R.id.identifier, model.getIdentifier());
        show(R.id.category, model.getCategory());
        show(R.id.phone, model.getPhone());
        show(R.id.address, model.getAddress());
        show(R.id.occupation, model.getOccupation());
        show(R.id.age, model.getAge());
        show(R.id.sex, model.getSex());
        adapter = new SharedDetailsAdapter(this, shares, user.get("user_type"));
        ((ListView) findViewById(R.id.shared_list)).setAdapter(adapter);
        // Assigned before send("2") below, because the response handler writes to this field.
        share_email = (EditText) findViewById(R.id.share_email);
        // The extra is compared with this exact spelling. Any other or missing INTENT value takes
        // the owner branch.
        if ("SHARED_COLLETORS_LIST".equals(getIntent().getStringExtra("INTENT"))) {
            findViewById(R.id.share_layout).setVisibility(View.GONE);
            // No request is made here. The share row is built from the passed model, using the
            // collector's id, shared_by as the name and status_value as the status.
            CollectorModel share = new CollectorModel();
            share.setId(model.getId());
            share.setName(model.getShared_by());
            share.setStatus(model.getStatus_value());
            shares.add(share);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Level 3 sends the trimmed e-mail; an empty field is sent as an empty string.
                    send("3", share_email.getText().toString().trim());
                }
            });
            // Loads the current shares when the screen opens.
            send("2", null);
        }
    }

    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** level 2 lists the shares of the collector; level 3 shares it with the parent of the e-mail. */
    private void send(final String level, final String email) {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The checks run in order: a "shares" key wins, then status "success", then
                    // "errors", then any other reply.
                    if (object.has("shares")) {
                        // Existing rows are replaced, not appended to.
                        shares.clear();
                        JSONArray array = object.getJSONArray("shares");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            CollectorModel share = new CollectorModel();
                            share.setId(row.getString("id"));
                            share.setName(row.getString("name"));
                            share.setEmail(row.getString("email"));
                            share.setStatus(row.getString("status"));
                            shares.add(share);
                        }
                        adapter.notifyDataSetChanged();
                    } else if ("success".equals(object.optString("status"))) {
                        share_email.setText("");
                        Toast.makeText(getApplicationContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                        // After a successful share the list is requested again at level 2, so it
                        // shows the new entry.
                        send("2", null);
                    } else if (object.has("errors")) {
                        // Only the first e-mail message is shown. If "errors" has no "email"
                        // array, the JSONException is caught below and turned into the
                        // invalid-request toast.
                        share_email.setError(object.getJSONObject("errors").getJSONArray("email").getString(0));
                    } else {
                        // Shows error_msg when present, otherwise the generic text.
                        Toast.makeText(getApplicationContext(), object.optString("error_msg", getString(R.string.invalid_request)), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including an error status from the server, shows the
                // no-network message.
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The parameters are built when the request is sent, from the level and email
                // captured at the call. email is left out entirely when null, as it is for level
                // 2.
                Map<String, String> params = new HashMap<>();
                params.put("tag", "collectors");
                params.put("uid", uid);
                params.put("level", level);
                params.put("id", model.getId());
                if (email != null) {
                    params.put("email", email);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled in onCreate, just closes the screen.
        finish();
        return true;
    }
}
