/*
 * Runs a popup screen for editing one attendance entry's leave type and reason. It applies the
 * stored language to the base context, then reads the auth key, the user, the batch id and the row
 * passed in the intent. It asks the server for leave types for today's date, and parseResponse
 * loads them into the spinner, preselecting the row's previous type. The OK button posts the edit
 * with sendRequest. On success it stores the outcome in the "HALLOW" preferences and finishes; on
 * failure it shows the server's field errors. leave_type_list and leave_type_ids are parallel
 * lists indexed by spinner position.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.victor.loading.rotate.RotateLoading;

import data.FeedItem_attendance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.AppConstants;

public class EditAttendance extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Spinner labels: index i pairs with leave_type_ids at i, and index 0 is the placeholder whose
     * id is "0".
     */
    ArrayList<String> leave_type_list = new ArrayList<String>();
    private ArrayAdapter adapter_leave_types;
    private Spinner spinner_leave_type;
    private EditText reasonEditText;
    /**
     * Starts as the row's reason and is replaced with the EditText content when OK is tapped.
     */
    private String reason  = "";
    private ImageView closeImageView;
    private TextView blank_error_view;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface;
    private FontTypeface typefaces;
    private ArrayAdapter adapter_time_period;
    private String selected_leave_type;
    private CardView ok_button;
    private String auth_key;
    private String uid;
    private String user_type;
    private String batch_id;
    private RotateLoading progressBar;
    private String selected_id,selected_position;
    private SpannableStringBuilder ssbuilder;
    private int errorMessageColor = Color.WHITE;
    private ForegroundColorSpan fgcspan;
    ArrayList<String> leave_type_ids = new ArrayList<String>();
    /**
     * Set only in onItemSelected, so it stays null until the spinner first reports a selection.
     */
    private String selected_type_id;
    /**
     * Blocks double submits. It is set on OK and reset on each failure path, but not on success
     * because the activity finishes.
     */
    private boolean clicked;

    private ProgressDialog dialog;
    private FeedItem_attendance attendanceModel;
    /**
     * The edited row's leave type id, used to preselect the spinner once the list loads.
     */
    private String previousLeaveTypeId = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * Also replaces the process-wide default Locale, then picks the API-specific way to apply it.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before N it updates the existing Resources in place and returns the same context.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise Android throws.
        supportRequestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.edit_attendance_popup);

        // Must exist before connect_to_server below, which shows it.
        dialog = new ProgressDialog(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        auth_key = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY","");

        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever language was applied above.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = Calendar.getInstance().getTime();
        String dateTime = dateFormat.format(date);

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        this.uid = user.get("uid");
        this.user_type = user.get("user_type");
        db.close();

        // The caller must supply extras, including a FeedItem_attendance under SELECTED_ROW.
        // getExtras returns null when there are none.
        Bundle extras = getIntent().getExtras();
        selected_id = extras.getString("SELECTED_ID");
        selected_position = extras.getString("SELECTED_POSITION");



        // Empty when the "MODE_MODE" preferences hold no MODE_ONE entry.
        batch_id = getSharedPreferences("MODE_MODE", Context.MODE_PRIVATE).getString("MODE_ONE","");
        attendanceModel = (FeedItem_attendance) extras.get("SELECTED_ROW");
        reason = attendanceModel.getReason();
        previousLeaveTypeId = attendanceModel.getLeave_type_id();
        // The response is delivered on the main thread only after onCreate returns, so the spinner
        // and adapter set up below exist by the time parseResponse runs.
        connect_to_server(dateTime,"");
        initialize();


        // parseResponse appends to leave_type_list, which this adapter wraps, and then notifies
        // it.
        adapter_leave_types = new ArrayAdapter(this, android.R.layout.simple_list_item_1, leave_type_list);
        spinner_leave_type.setAdapter(adapter_leave_types);
        adapter_leave_types.notifyDataSetChanged();



        typefaces  = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();




    }


    /**
     * Binds the views, fills in the existing reason, and wires up the close and OK buttons.
     */
    private void initialize()
    {


        TextView label1 = (TextView)findViewById(R.id.label1);
        TextView label2 = (TextView)findViewById(R.id.label2);
        TextView label3 = (TextView)findViewById(R.id.label3);

        closeImageView = (ImageView) findViewById(R.id.closeImageView);






        blank_error_view = (TextView)findViewById(R.id.blank_error_view);
        progressBar = (RotateLoading)findViewById(R.id.progressBar);


        reasonEditText = (EditText) findViewById(R.id.reasonEditText);
        // The cursor stays hidden until the user taps the field.
        reasonEditText.setCursorVisible(false);
        // The row's reason can be null, so the field is filled only when one exists.
        if(reason != null) {

            reasonEditText.setText(reason);
        }
        reasonEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonEditText.setCursorVisible(true);
            }
        });

        spinner_leave_type = (Spinner)findViewById(R.id.spinner_leave_type);
        // setSelection in parseResponse also triggers this listener, which sets selected_type_id.
        spinner_leave_type.setOnItemSelectedListener(this);




        ok_button = (CardView)findViewById(R.id.ok_button);



        label1.setTypeface(descriptionTypeface);
        label2.setTypeface(descriptionTypeface);
        label3.setTypeface(descriptionTypeface);

        blank_error_view.setTypeface(descriptionTypeface);
        reasonEditText.setTypeface(descriptionTypeface);



        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing writes nothing to preferences, so the caller sees no result.
                finish();
            }
        });


        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reason = reasonEditText.getText().toString();


                if(!clicked) {
                    clicked = true;

                    blank_error_view.setVisibility(View.GONE);

                    progressBar.start();

                    sendRequest();

                }


            }
        });
    }

    /**
     * Window touches stay blocked from here until the success, failure or error listener runs.
     */
    private void sendRequest()
    {
        disableTouch();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                enableTouch();
                progressBar.stop();
                Log.e("catch","exception1");
                try {
                    Log.e("status",response);
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    // On success it stores is_present "0", the server's attendance_id, the chosen
                    // type id, the reason and the SELECTED_ID/SELECTED_POSITION values passed in.
                    // commit writes synchronously, so they are saved before finish.
                    if (status.equals("success")) {

                        SharedPreferences prefs = getSharedPreferences("HALLOW", MODE_PRIVATE);

                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("is_present", "0");

                        editor.putString("attendance_id", jObj.getString("attendance_id"));
                        editor.putString("leavetype_id", selected_type_id);

                        editor.putString("reason", reason);
                        editor.putString("selected_id",selected_id);
                        editor.putString("selected_position",selected_position);

                        editor.commit();

                        finish();




                    } else {
                        enableTouch();
                        clicked = false;

                        // "errors" is read as a string and reparsed as an object whose keys map to
                        // message arrays. Only the first message of each array is shown.
                        String errors = jObj.getString("errors");

                        JSONObject jsonObject = new JSONObject(errors);

                        if (jsonObject.has("reason")) {
                            // Get messageArray object from "errors"
                            String messageArray = jsonObject.getJSONArray("reason").get(0).toString();

                            // The reason error is tinted with errorMessageColor (white), while a
                            // leave type error goes to blank_error_view instead.
                            fgcspan = new ForegroundColorSpan(errorMessageColor);

                            ssbuilder = new SpannableStringBuilder(messageArray);
                            ssbuilder.setSpan(fgcspan, 0, messageArray.length(), 0);
                            reasonEditText.setError(ssbuilder);
                        }

                        if (jsonObject.has("leavetype_id")) {
                            String messageArray = jsonObject.getJSONArray("leavetype_id").get(0).toString();

                            blank_error_view.setText(messageArray);
                            blank_error_view.setVisibility(View.VISIBLE);

                        }

                    }
                }
                catch (JSONException e) {


                    // If the response is not valid JSON, the form is unlocked for another try.
                    Log.e("catch","exception2");
                    e.printStackTrace();
                    clicked = false;
                    progressBar.stop();
                    enableTouch();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure unlocks the form without showing a message.
                clicked = false;
                progressBar.stop();
                enableTouch();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "manage_subjectwise_attendance");
                params.put("uid", uid);
                // attendance_id is sent only when the row has one. The student id goes through
                // string concatenation, so any value type becomes text.
                params.put("type", "2");


                if(attendanceModel.getAttendance_id() != null)
                {
                    params.put("attendance_id", attendanceModel.getAttendance_id());
                }

                params.put("student_id",""+attendanceModel.getId());
                params.put("timetable_id",attendanceModel.getTimetable_id());
                params.put("weekday_id",attendanceModel.getWeekday_id());
                params.put("subject_id",attendanceModel.getSubject_id());
                params.put("date",attendanceModel.getDate());
                params.put("reason", reason);
                params.put("leavetype_id",selected_type_id);

                for (Map.Entry entry : params.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    Log.e("key = ",key);
                    Log.e("value = ",value);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

        };

        // With zero retries, Volley sends this POST once and does not resend it after a timeout of
        // AppConstants.RETRY_TIME.
        strReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME, 0, 1f));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Parses the leave types only when status is 1. For example, a server list
     * [{key:"4",value:"Sick"}] produces labels [placeholder,"Sick"] and ids ["0","4"].
     */
    private void parseResponse(String response) {


        try
        {


            Log.e("full_response",response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") == 1) {
                if (jsonObject.has("leave_types")) {
                    JSONArray leave_type = jsonObject.getJSONArray("leave_types");

                    // The lists are appended to, not cleared, so each call adds another
                    // placeholder; onCreate calls this path once.
                    leave_type_list.add(getResources().getString(R.string.select_leave_type));
                    leave_type_ids.add("0");


                    for (int i = 0; i < leave_type.length(); i++) {

                        Log.e("values",leave_type.getJSONObject(i).getString("value"));
                        leave_type_list.add(leave_type.getJSONObject(i).getString("value"));
                        leave_type_ids.add(leave_type.getJSONObject(i).getString("key"));
                    }





                }

            }
        }
        catch (Exception e)
        {
            // Any exception, including a missing key partway through, is only logged, so the lists
            // can be partly filled.
            e.printStackTrace();
        }

        //select spinner with leave type id
        if(previousLeaveTypeId != null) {
            // If previousLeaveTypeId is "4" in the example above, index 1 is selected and
            // onItemSelected sets selected_type_id to "4". When the id is absent, the spinner
            // stays on the placeholder with id "0".
            if (leave_type_ids.contains(previousLeaveTypeId)) {
                int index = leave_type_ids.indexOf(previousLeaveTypeId);
                spinner_leave_type.setSelection(index);
            }
        }
        adapter_leave_types.notifyDataSetChanged();

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selected_leave_type = spinner_leave_type.getItemAtPosition(position).toString();
        // Reads the id at the spinner's current position, which equals position here.
        selected_type_id = leave_type_ids.get(spinner_leave_type.getSelectedItemPosition());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void enableTouch()
    {

        // Undoes disableTouch so the window receives touches again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }
    private void disableTouch()
    {

        // FLAG_NOT_TOUCHABLE makes the window ignore all touches while a submit is running.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


    }

    /**
     * Loads attendance data for the batch. onCreate passes today's date and an empty class timing
     * id, and the dialog cannot be dismissed by an outside touch.
     */
    public void connect_to_server(final String date, final String time_id) {
        Log.e("calling","calling");
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                if(response!=null)
                {
                    parseResponse(response);
                }

                Log.e("log_res", "Register Response: " +  response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stays empty apart from what the adapter already held, and
                // a short no-network toast is shown.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid",uid);
                params.put("tag","daily_subject_wise_attendance");

                Log.d("batches",batch_id);

                // Sends the batch id read from preferences in onCreate, which may be empty.
                params.put("batch_id",batch_id);
                params.put("date",date);
                params.put("class_timing_id",time_id);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq);
    }

}
