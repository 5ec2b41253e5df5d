/*
 * Lets a user submit a leave request. On creation it applies the saved language to the base
 * context, fetches the leave types for the user passed in the "uid" extra, and fills the spinner
 * with their names. The date fields can only be filled through two date picker dialogs, and the
 * half-day checkbox reveals a morning/afternoon choice. Tapping the apply card looks up the chosen
 * type's id in the stored JSON array and posts the form. A success response opens the leaves list;
 * field errors from the server are shown on the matching inputs, and the clicked flag blocks a
 * second submission while one is pending.
 */
package menu_items;

import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Acts as its own listener for touches on the date fields, clicks on the apply card, changes to
 * the half-day checkbox and the Warning's retry action.
 */
public class leave_apply extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, CheckBox.OnCheckedChangeListener, Warning.callback {
    HashMap<String, String> hashMap = new HashMap<>();
    Spinner leave_types;
    EditText startdate_text, enddate_text, reason;
    DatePickerDialog startdate, enddate;
    /**
     * Spinner labels; index i holds the name of element i of array, which is how onClick maps the
     * chosen position back to an id.
     */
    ArrayList<String> leave_array = new ArrayList<>();
    /**
     * Raw leave-type objects from the last fetch; stays null until a response parses, and onClick
     * reads ids from it.
     */
    JSONArray array;
    ArrayAdapter<String> adapter;
    /**
     * uid comes from the launching intent; half holds the half-day code sent with the request:
     * "0", "1" or "2".
     */
    String uid, half;
    ProgressBar progressBar;
    CheckBox ishalfday;
    RadioButton morninghalf, afternoonhalf;
    RadioGroup radioGroup;
    /**
     * Fixed to US locale so the text later posted as start_date and end_date keeps English month
     * names whatever default locale attachBaseContext sets.
     */
    SimpleDateFormat view_date = new SimpleDateFormat("dd MMM , yyyy", Locale.US);
    /**
     * Text colour applied to the error spans set on the inputs.
     */
    private int errorMessageColor = Color.WHITE;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    private LinearLayout root;
    private Warning warning;
    private InputMethodManager inputManager;
    /**
     * leave_type_id is filled in onClick just before applyLeave builds its parameters.
     */
    private String auth_key, leave_type_id = "";
    CardView apply;
    /**
     * Set when an add_leave request is queued and cleared on every failure path; it stays set on
     * success because the screen moves on.
     */
    private boolean clicked=false;

    /**
     * Runs before onCreate, so every resource string loaded afterwards already uses the saved
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }


    /**
     * Reads the language code from the session, makes it the JVM default locale, and returns a
     * context whose resources use it, picking the route by SDK level.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language(); // get Language Code ex: en

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateResourcesLocale(context, locale);

        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * On API 24 and above the locale goes into a configuration that backs a new context, which is
     * returned to the caller.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Below API 24 the Resources object is updated in place, so the same context comes back.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.leave_apply);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);

        typefaces = new FontTypeface(leave_apply.this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();

        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // An empty string when the key is absent; the value is sent as the Authorization-Key
        // header on both requests.
        auth_key = preferences.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.apply_leave));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The activity must be started with extras, because getExtras returns null otherwise and
        // the next line would throw.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        intilise();
    }

    /**
     * Binds the views, starts the leave-type fetch and builds both date dialogs opened at today's
     * date; called once from onCreate.
     */
    private void intilise() {
        final Calendar calendar = Calendar.getInstance();
        leave_types = (Spinner) findViewById(R.id.leave_types);
        startdate_text = (EditText) findViewById(R.id.startdate);
        // TYPE_NULL keeps the soft keyboard closed, so these fields get text only from the date
        // dialogs.
        startdate_text.setInputType(InputType.TYPE_NULL);
        enddate_text = (EditText) findViewById(R.id.enddate);
        enddate_text.setInputType(InputType.TYPE_NULL);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        reason = (EditText) findViewById(R.id.reason);
        startdate_text.setOnTouchListener(this);
        enddate_text.setOnTouchListener(this);
        // The adapter wraps leave_array itself, so parse_data only has to append to the list and
        // notify.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, leave_array);
        apply = (CardView) findViewById(R.id.apply);
        leave_types.setAdapter(adapter);
        ishalfday = (CheckBox) findViewById(R.id.halfday);
        afternoonhalf = (RadioButton) findViewById(R.id.afternoon_half);
        morninghalf = (RadioButton) findViewById(R.id.morning_half);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        startdate_text.setTypeface(descriptionTypeface);
        enddate_text.setTypeface(descriptionTypeface);
        reason.setTypeface(descriptionTypeface);
        ishalfday.setTypeface(descriptionTypeface);
        afternoonhalf.setTypeface(descriptionTypeface);

        morninghalf.setTypeface(descriptionTypeface);
        // The response arrives later on the main thread, by which time the remaining views and
        // listeners below are set up.
        connent_server();
        apply.setOnClickListener(this);
        ishalfday.setOnCheckedChangeListener(this);


        // Both dialogs write into the same calendar object; each sets only its own field's text
        // and clears any server error left on that field.
        startdate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The arguments are year, zero-based month and day, the same order and month base
                // that Calendar.set expects.
                calendar.set(i, i1, i2);
                startdate_text.setText(view_date.format(calendar.getTime()));
                startdate_text.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        enddate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                calendar.set(i, i1, i2);
                enddate_text.setText(view_date.format(calendar.getTime()));
                enddate_text.setError(null);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Any touch on either date field opens its dialog; returning false lets the EditText handle
     * the event as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == startdate_text)
            startdate.show();
        if (view == enddate_text)
            enddate.show();
        return false;
    }

    /**
     * Posts tag get_leave_types with the uid and auth header on a newly created request queue;
     * success hands the body to parse_data, failure shows a network warning whose retry comes back
     * here.
     */
    private void connent_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                Log.e("data", s);
                parse_data(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            // Volley calls this while building the POST body, so uid is read at send time.
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tag", "get_leave_types");
                hashMap.put("uid", uid);
                return hashMap;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Expects an object holding a "leave_types" array whose items carry "name" and "id"; names are
     * appended to the spinner in array order. Any parse failure is only printed.
     */
    void parse_data(String data) {
        try {
            JSONObject jsonObject_data = new JSONObject(data);
            // Kept in the field so onClick can later fetch the id at the spinner's selected
            // position.
            array = jsonObject_data.getJSONArray("leave_types");
            Log.e("size", "" + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                leave_array.add(object.getString("name"));
            }
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the half-day code and the type id, then hands off to applyLeave. Example: box checked
     * with afternoon selected leaves morning unchecked, so half becomes "2"; box unchecked keeps
     * "0".
     */
    @Override
    public void onClick(View view) {
        progressBar.setVisibility(View.VISIBLE);
        half = "0";
        try {
            // If no types have loaded, array is null or the position is -1 and this throws; the
            // catch below hides the progress bar and nothing is sent.
            leave_type_id = array.getJSONObject(leave_types.getSelectedItemPosition()).getString("id");
        Log.e("reason", reason.getText().toString());
        Log.e("endate", startdate_text.getText().toString());

            if (ishalfday.isChecked()) {

                if (morninghalf.isChecked())
                    half = "1";
                else
                    half = "2";
            }


            // applyLeave sends nothing while an earlier submission is still pending, because it
            // checks clicked.
            applyLeave();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }



    /**
     * Posts tag add_leave with the form values. A "success" status opens the leaves list; any
     * other status is read as a set of field errors.
     */
    private void applyLeave() {
        if (!clicked) {
            clicked = true;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("flag", s);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject_data = new JSONObject(s);
                        // Any status other than "success" falls through to the error handling.
                        if (jsonObject_data.getString("status").equals("success")) {

                            Intent intent = new Intent(getApplicationContext(), leaves.class);
                            intent.putExtra("uid", uid);
                            // The leaves screen checks for this extra to send back and up to the
                            // home screen instead of just finishing.
                            intent.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                            Toast.makeText(getApplicationContext(), getString(R.string.Leave_Add_Succesfully), Toast.LENGTH_SHORT).show();
                            leave_apply.this.startActivity(intent);
                        } else {
                            // Reset so the corrected form can be submitted again.
                            clicked = false;
                            String error = jsonObject_data.getString("errors");

                            // "errors" arrives as a string holding a JSON object keyed by field
                            // name; each value is an array, and only its first message is shown.
                            JSONObject errorObject = new JSONObject(error);
                            // Half-day and leave-type errors have no matching input, so they
                            // appear as toasts, while date and reason errors are attached to their
                            // fields.
                            if (errorObject.has("is_half_day")) {
                                String isHalfDayError = errorObject.getJSONArray("is_half_day").get(0).toString();
                                Toast.makeText(getApplicationContext(), isHalfDayError, Toast.LENGTH_LONG).show();
                            }
                            if (errorObject.has("leave_type_id")) {
                                String leavetypeError = errorObject.getJSONArray("leave_type_id").get(0).toString();
                                Toast.makeText(getApplicationContext(), leavetypeError, Toast.LENGTH_LONG).show();
                            }
                            if (errorObject.has("from_date")) {
                                // Fields are checked in the order start date, end date, reason,
                                // and each failing one requests focus, so the last one wins;
                                // errors on from_date and reason leave focus on reason.
                                startdate_text.requestFocus();
                                String fromDateError = errorObject.getJSONArray("from_date").get(0).toString();
                                // The span covers the whole message so the error popup text uses
                                // errorMessageColor.
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(fromDateError);
                                ssbuilder.setSpan(fgcspan, 0, fromDateError.length(), 0);

                                startdate_text.setError(ssbuilder);
                            }
                            if (errorObject.has("to_date")) {
                                enddate_text.requestFocus();
                                String fromDateError = errorObject.getJSONArray("to_date").get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(fromDateError);
                                ssbuilder.setSpan(fgcspan, 0, fromDateError.length(), 0);

                                enddate_text.setError(ssbuilder);
                            }
                            if (errorObject.has("reason")) {
                                reason.requestFocus();
                                String reasonError = errorObject.getJSONArray("reason").get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(reasonError);
                                ssbuilder.setSpan(fgcspan, 0, reasonError.length(), 0);

                                reason.setError(ssbuilder);
                            }

                        }
                    } catch (JSONException e) {
                        // A body that is not the expected JSON also re-enables submission; the
                        // progress bar was already hidden above.
                        clicked = false;
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network or server failure re-enables submission; the warning's retry
                    // re-runs the leave-type fetch, so the user resends with the apply card.
                    clicked = false;
                    progressBar.setVisibility(View.GONE);
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                    volleyError.printStackTrace();
                }
            }) {
                // Values are read from the views when Volley builds the body. The dates go out in
                // view_date's display format, ishalfday comes from the checkbox, and half uses the
                // code set in onClick.
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("tag", "add_leave");
                    hashMap.put("uid", uid);
                    hashMap.put("leave_type_id", leave_type_id);
                    hashMap.put("reason", reason.getText().toString());
                    hashMap.put("start_date", startdate_text.getText().toString());
                    hashMap.put("end_date", enddate_text.getText().toString());
                    hashMap.put("ishalfday", ishalfday.isChecked() ? "1" : "0");
                    Log.e("half", ishalfday.isChecked() ? "1" : "0");
                    hashMap.put("half", half);
                    for (Map.Entry entry : hashMap.entrySet()) {
                        Log.e("values ", "key " + entry.getKey() + " value " + entry.getValue());
                    }
                    return hashMap;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization-Key", auth_key);
                    return params;
                }
            };
            // long timeout, no retries so the leave is not submitted twice
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Unlike the leave-type fetch, this request goes through the application-wide request
            // queue.
            appcontroller.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Ignores its arguments and reads the checkbox; checking it shows the radio group and
     * preselects morning, so a half-day request always has a choice.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (ishalfday.isChecked()) {
            radioGroup.setVisibility(View.VISIBLE);
            morninghalf.setChecked(true);
        } else {
            // Hiding the group leaves the radio choice as it was; onClick ignores it while the box
            // is unchecked.
            radioGroup.setVisibility(View.GONE);

        }

    }

    /**
     * The homeMenu item returns to the home screen; any other item, the up arrow included, reopens
     * the leaves list for the same uid. This screen finishes either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {

            finish();
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP removes activities stacked above an existing home instance; FRAGMENT
            // carries the modules tab id as a string.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else {

            // The marker extra is not passed, so that list will simply finish when the user goes
            // back.
            Intent actionIntent = new Intent(this, leaves.class);
            actionIntent.putExtra("uid", uid);
            startActivity(actionIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens a fresh leaves list for the same uid before closing this screen.
        Intent actionIntent = new Intent(this, leaves.class);
        actionIntent.putExtra("uid", uid);
        startActivity(actionIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Called from the Warning's retry action: removes the warning and repeats the leave-type
     * fetch.
     */
    @Override
    public void retry() {
        warning.remove();
        connent_server();
    }
}
