/*
 * Fetches one uploaded file's details from the server and fills seven text views with them; the
 * edit button hands the same id to FileUploadActivity. The user id comes from the local database
 * and the key from shared preferences, both read once in onCreate before load sends the request.
 * Leaving by back or by any toolbar item opens ManageUploadActivity and finishes this screen.
 */
package com.jaltetor.iqss;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import Database.SQLiteHandler;
import dorlenix.appconfig;
import dorlenix.appcontroller;
import upload_documents.FileUploadActivity;

/** One uploaded file's details, with an edit button. Extras: SELECTED_ID, INTENT. */
public class ViewUploads extends AppCompatActivity {
    /**
     * uid and auth_key must be set before load runs, because getParams and getHeaders read them
     * when the request is sent.
     */
    private String uid, auth_key, selected_id;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_uploads);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.upload));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SQLiteHandler db = new SQLiteHandler(this);
        uid = db.getUserDetails().get("uid");
        db.close();
        SharedPreferences pref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");
        selected_id = getIntent().getStringExtra("SELECTED_ID");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewUploads.this, FileUploadActivity.class);
                intent.putExtra("SELECTED_ID", selected_id);
                intent.putExtra("VIEW_INTENT", "VIEW_INTENT");
                startActivity(intent);
                // finish removes this screen, so going back from the upload screen does not return
                // to these details.
                finish();
            }
        });
        load();
    }

    private void load() {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden here and in the error listener, so it goes away whatever
                // the reply.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without a file object is treated as a refusal. Its error_msg is
                    // shown, or a generic invalid-request text if error_msg is missing.
                    if (object.has("file")) {
                        JSONObject file = object.getJSONObject("file");
                        // getString throws on a missing key, so the fields filled before that key
                        // keep their text while the catch below shows the invalid-request toast.
                        show(R.id.title, file.getString("title"));
                        show(R.id.category, file.getString("category"));
                        show(R.id.placeholder, file.getString("placeholder"));
                        show(R.id.course, file.getString("course"));
                        show(R.id.batch, file.getString("batch"));
                        show(R.id.description, file.getString("description"));
                        show(R.id.file_name, file.getString("file"));
                    } else {
                        Toast.makeText(getApplicationContext(), object.optString("error_msg", getString(R.string.invalid_request)), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when the request is sent and sends them as the form body of
                // the POST to api_url.
                Map<String, String> params = new HashMap<>();
                params.put("tag", "view_upload");
                params.put("uid", uid);
                params.put("id", selected_id);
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

    /**
     * id must name a TextView in view_uploads, or the cast fails.
     */
    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, not just up, goes through the same back path.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the screen below. It always starts a new ManageUploadActivity
        // with MANAGE_UPLOAD set, then finishes this one.
        Intent back = new Intent(this, ManageUploadActivity.class);
        back.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
        startActivity(back);
        finish();
    }
}
