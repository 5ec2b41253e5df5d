/*
 * Provides the screen for writing a new log comment about a student in a batch, or for editing an
 * existing one when the starting intent carries an EDIT_INTENT extra. Before any layout loads, it
 * applies the session's language to the context, then reads the intent extras, the stored auth key
 * and the local user row. Next it posts a "log_category" request to fill the category spinner. In
 * edit mode, once the categories arrive, it fetches the saved log to prefill the comment and the
 * category. Submit checks the fields locally, then posts create_log or update_log. On success it
 * returns to the log list, passing uid, student_id and batch_id, while server field errors are
 * shown under their inputs.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import menu_items.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;
import support.AppConstants;

/**
 * Acts as its own spinner listener and as the Warning callback, so the network-failure banner can
 * call retry() to reload the categories.
 */
public class CreateLog extends AppCompatActivity implements Warning.callback, AdapterView.OnItemSelectedListener {

    /**
     * Filled only from intent extras, so both stay null when the activity starts without extras;
     * every hand-off to the log list passes them on.
     */
    private String batch_id, student_id;
    private Warning warning;
    private LinearLayout root, notification_layout;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    private Spinner category_spinner;
    private EditText commentEditText;
    private TextView category_spinner_error, comment_error;
    private CheckBox notification_checkbox;
    private AppCompatButton submit_button;
    private String user_type, uid, auth_key;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel lists kept index-aligned with the spinner: position i in the spinner has name
     * category_name_list[i] and id category_id_list[i], and index 0 is always the placeholder.
     */
    ArrayList<String> category_name_list = new ArrayList<>();
    ArrayList<String> category_id_list = new ArrayList<>();
    private ProgressBar progressBar;
    private String selected_category_name, selected_category_id;
    private String comment_text;
    /**
     * Blocks a second submit while one is pending; it is set before sendRequest and cleared on
     * failure paths so the user can try again.
     */
    private boolean clicked = false;
    /**
     * Only null versus non-null matters; any non-null value switches the screen to edit mode
     * (title, hidden notification row, update request, prefill).
     */
    private String edit_intent;
    /**
     * Bundle.getString returns null for a missing key, so this default only survives when there
     * are no extras at all.
     */
    private String log_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context must be attached before resources are resolved, so layouts and
        // strings already use the session's language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code, makes it the JVM default as well, and then
     * picks the resource update path that suits the running API level.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager=new SessionManager(context);
        String language = sessionManager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // On API N and above, a new configuration context is returned and attached in place of the
        // passed one.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Older API levels mutate the Resources configuration in place and return the same
        // context.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_log);

        // Extras must be read before initialise(), which relies on edit_intent for the title and
        // the notification row.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           edit_intent  = extras.getString("EDIT_INTENT");
            log_id = extras.getString("log_id");
            student_id= extras.getString("student_id");
            batch_id =extras.getString("batch_id");

        }

        initialise();
    }

    private void initialise() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (edit_intent != null){
            getSupportActionBar().setTitle(getString(R.string.update_log));
        }else
            getSupportActionBar().setTitle(getString(R.string.create_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(CreateLog.this, root, this);

        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

        // The key defaults to an empty string when none is stored; it is sent as the
        // Authorization-Key header on every request this screen makes.
        final SharedPreferences share = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = share.getString("AUTH_KEY", "");

        //Database Reference
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        // uid and user_type come from the locally stored user row; the handler is closed right
        // after reading.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        category_spinner_error = (TextView) findViewById(R.id.category_spinner_error);
        comment_error = (TextView) findViewById(R.id.comment_error);
        category_spinner = (Spinner) findViewById(R.id.category_spinner);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        notification_checkbox = (CheckBox) findViewById(R.id.notification_checkbox);
        notification_layout = (LinearLayout) findViewById(R.id.notification_layout);
        // The notify option exists only when creating; the update request sends no notice
        // parameter.
        if (edit_intent != null)
            notification_layout.setVisibility(View.GONE);
        else
            notification_layout.setVisibility(View.VISIBLE);
        submit_button = (AppCompatButton) findViewById(R.id.submit_button);

        //assigning listeners
        category_spinner.setOnItemSelectedListener(this);

       // Clears both error labels, then validates the category before the comment, so only the
       // first failing check is shown per tap.
       submit_button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               category_spinner_error.setVisibility(View.GONE);
               comment_error.setVisibility(View.GONE);
               comment_text = commentEditText.getText().toString();

               // getSelectedItem is null while the spinner has no adapter (categories not yet
               // loaded); otherwise, choosing the placeholder text counts as no category.
               if (category_spinner.getSelectedItem() == null || category_spinner.getSelectedItem().toString().equals(getResources().getString(R.string.select_category))) {
                   category_spinner_error.setVisibility(View.VISIBLE);
                   category_spinner_error.setText(getResources().getString(R.string.category_blank));
               } else if (comment_text.equals("")) {
                   comment_error.setVisibility(View.VISIBLE);
                   comment_error.setText(getString(R.string.comment_cannot_be_blank));
               } else {
                   if (!clicked) {
                       clicked = true;
                       sendRequest();
                   }
               }
           }
       });
                // progressBar must be assigned before connent_server() shows it, and the
                // placeholder pair must sit at index 0 before server categories are appended after
                // it.
                progressBar=(ProgressBar) findViewById(R.id.loader);
                category_name_list.add(getString(R.string.select_category));
                category_id_list.add("-1");
        //fetch the log categories from the server
                connent_server();

    }

    /**
     * Posts tag "log_category" with the uid. This request goes on a new Volley queue created for
     * the call, with Volley's default retry policy, not on the shared appcontroller queue.
     */
    private void connent_server() {
        //setting the progressbar visibility
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.e("data",response);
                parse_data(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Shows the Warning banner with a retry option; retry() removes it and calls this
                // method again.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);

            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "log_category");
                params.put("uid", uid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(CreateLog.this);
        requestQueue.add(strReq);
    }

    /**
     * Expects a JSON array of objects with "id" and "name". For example,
     * [{"id":"7","name":"Behaviour"}] yields names [placeholder, "Behaviour"] and ids ["-1","7"],
     * so spinner position 1 maps to id "7". A JSONException is only logged, leaving the spinner
     * without an adapter.
     */
    void parse_data(String json_Response) {
        try {
            JSONArray object = new JSONArray(json_Response);

                for (int i = 0; i < object.length(); i++) {
                    category_id_list.add(object.getJSONObject(i).getString("id"));
                    category_name_list.add(object.getJSONObject(i).getString("name"));
                }
         adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, category_name_list);

            try {
                category_spinner.setAdapter(adapter);
            } catch (Exception e) {
                Log.e("Exception", "adapter Exception");
            }

            // The saved log is fetched only after the adapter is set, because selecting its
            // category needs that id's index in category_id_list.
            if(edit_intent != null){
                getUpdateDetail(log_id);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app's homeMenu item jumps to UserHomeActivity with CLEAR_TOP and the modules tab id
        // as a string extra; any other item, the toolbar up arrow included, returns to the log
        // list.
        if (item.getItemId() == R.id.homeMenu) {

            finish();
            Intent main_intent = new Intent(CreateLog.this, UserHomeActivity.class);
            main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main_intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(main_intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            Intent logintent = new Intent(CreateLog.this,log.class);
            logintent.putExtra("uid",uid);
            logintent.putExtra("student_id",student_id);
            logintent.putExtra("batch_id",batch_id);
            startActivity(logintent);
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity, and the log list is then restarted
        // with the same three extras.
        super.onBackPressed();
        Intent logintent = new Intent(CreateLog.this,log.class);
        logintent.putExtra("uid",uid);
        logintent.putExtra("student_id",student_id);
        logintent.putExtra("batch_id",batch_id);
        startActivity(logintent);
        finish();
    }

    @Override
    public void retry() {
        // Reached from the Warning banner after a category or prefill load fails; it re-runs the
        // category fetch, which in edit mode also triggers the prefill again.
        warning.remove();
        connent_server();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection hides the category error. For position 0 the recorded id is the
        // placeholder "-1".
        category_spinner_error.setVisibility(View.GONE);
        if (parent.getId() == R.id.category_spinner) {
            selected_category_name = category_spinner.getSelectedItem().toString();
            selected_category_id = category_id_list.get(category_spinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows a modal progress dialog that an outside touch cannot cancel, then posts the create or
     * update through the shared appcontroller queue.
     */
    private void sendRequest() {
        clicked = true;
        Log.e("method", "called.");
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.dismiss();
                Log.e("response", response);
                try {
                    Log.e("response", response);
                    JSONObject jObj = new JSONObject(response);

                    // Checked in order: an "error" key opens the alert dialog, which leaves for
                    // the log list. A status of "success" opens the log list. Any other status
                    // shows the server's field errors. A response with neither key shows a toast.
                    if (jObj.has("error")) {
                        Log.e("error", "inside error");
                        String errorMsg = jObj.getString("error_msg");
                        showAlertDialog(errorMsg);


                    } else if (jObj.has("status")) {

                        String status = jObj.getString("status");
                        if (status.equals("success")) {
                            Intent intent = new Intent(getApplicationContext(),log.class);
                            intent.putExtra("uid",uid);
                            intent.putExtra("student_id",student_id);
                            intent.putExtra("batch_id",batch_id);
                            startActivity(intent);
                            finish();

                        } else {
                            clicked = false;
                            // "errors" is read as a string and parsed again, so a nested object
                            // (which getString turns into JSON text) or an encoded JSON string
                            // both work.
                            String errors = jObj.getString("errors");
                            JSONObject errorObj = new JSONObject(errors);
                            handleErrors(errorObj);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("exception1", "called");
                    // JSON error
                    e.printStackTrace();
                    pd.dismiss();
                    clicked = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                Log.e("exception2", "called");

                // A network failure or timeout closes the dialog and re-enables submit without any
                // other message.
                clicked = false;
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<String, String>();
                // Update sends the log id and leaves out the student id and notice flag. Create
                // sends the student as LogComment[user_id] and notice as "1" or "0" from the
                // checkbox.
                if (edit_intent != null) {
                    params.put("tag", "update_log");
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    params.put("LogComment[id]",log_id);
                    // The category id is looked up from the spinner position when the request is
                    // built, using the same index alignment as the two lists.
                    params.put("LogComment[category_id]", category_id_list.get(category_spinner.getSelectedItemPosition()));
                    params.put("LogComment[comment]", comment_text);
                } else {
                    params.put("tag", "create_log");
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    Log.e("batch_id", batch_id);
                    params.put("LogComment[user_id]", student_id);
                    params.put("LogComment[category_id]", category_id_list.get(category_spinner.getSelectedItemPosition()));
                    params.put("LogComment[comment]", comment_text);
                    if (notification_checkbox.isChecked())
                        params.put("LogComment[notice]", "1");
                    else
                        params.put("LogComment[notice]", "0");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };
        // 25-second timeout with zero retries, so Volley never sends the same create or update
        // twice on its own.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        25000, //set the timeout in milliseconds
                        0, // no retries
                        1f // backoff multiplier
                ));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Each key is expected to map to an array of messages, and only the first is shown. For
     * example, {"comment":["Comment cannot be blank."]} fills the comment label; keys other than
     * comment and category_id are ignored.
     */
    public void handleErrors(JSONObject errorObj) {
        clicked = false;
        try {
            if (errorObj.has("comment")) {
                comment_error.setVisibility(View.VISIBLE);
                String errorString = errorObj.getJSONArray("comment").get(0).toString();
                comment_error.setText(errorString);
            }

            if (errorObj.has("category_id")) {

                category_spinner_error.setVisibility(View.VISIBLE);
                String errorString = errorObj.getJSONArray("category_id").get(0).toString();
                category_spinner_error.setText(errorString);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Fetches the saved log by sending tag "update_log" with a plain "id" parameter, unlike the
     * LogComment[id] used on submit. The reply is expected to hold a "LogComment" object.
     */
    private void getUpdateDetail (final String log_id) {
        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.loading));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("flag", response);
                progressBar.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("error")) {
                        // A boolean true is coerced to "true" by getString; an "error" key with
                        // any other value skips the prefill, because the prefill lives in the else
                        // branch.
                        if (object.getString("error").equals("true")) {
                            showAlertDialog(object.getString("error_msg"));
                            return;
                        }
                    } else {

                        JSONObject obj = object.getJSONObject("LogComment");
                        if (obj != null) {

                            // getString throws when "id" is absent, which sends control to the
                            // catch block and stops the prefill.
                            String id = obj.getString("id");

                            if (obj.has("comment")) {
                                commentEditText.setText(obj.getString("comment"));
                                int length = obj.getString("comment").length();
                                // Places the cursor after the prefilled text so editing continues
                                // at the end.
                                Selection.setSelection(commentEditText.getText(), length);
                            } else {
                                commentEditText.setText("");
                            }
                            if(edit_intent != null) {

                                // Maps the saved category id to its spinner position through the
                                // parallel id list; for example, "7" at index 1 selects position
                                // 1.
                                category_spinner.setSelection(category_id_list.indexOf(obj.getString("category_id")));
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                // The banner's retry reloads categories first, and in edit mode parse_data then
                // calls this method again.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
             error.printStackTrace();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "update_log");
                params.put("uid", uid);
                params.put("id", log_id);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };
        // The timeout comes from AppConstants.RETRY_TIME, again with no retries.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        AppConstants.RETRY_TIME, //set the timeout in milliseconds
                        0, // no retries
                        1f // backoff multiplier
                ));
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
    /**
     * A non-cancelable dialog used for server error messages on both submit and prefill. Pressing
     * OK finishes the existing log activity, starts a fresh one with the same extras, and closes
     * this screen.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateLog.this);
        alertDialog.setTitle(getResources().getString(R.string.alert));
        alertDialog.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.getInstance().finish();
                        Intent logintent = new Intent(getApplicationContext(),log.class);
                        logintent.putExtra("uid",uid);
                        logintent.putExtra("student_id",student_id);
                        logintent.putExtra("batch_id",batch_id);
                        startActivity(logintent);
                        finish();
                    }
                })
                .show();
    }

}
