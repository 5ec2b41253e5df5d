/*
 * Loads complaint categories from the server into a spinner and posts a new complaint made of a
 * category id, a subject and a body. onCreate reads the auth key and the launching extras, then
 * calls setcategory, whose response fills complaintList and hands it to setvalues_category; the
 * spinner's selection listener keeps complaintId current. The submit button and the add_1 menu
 * item run the same checks and, guarded by the clicked flag, call connectserver. On success that
 * opens CommentsScreen and finishes; on failure it shows the server's field errors. On network
 * failure it shows a Warning, whose retry callback reloads the categories. The session's language
 * is applied to the base context before any view is inflated.
 */
package menu_items;

import Database.SessionManager;

import adapter.SpinnerAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;

import data.ComplaintSpinnerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;
import support.AppConstants;

public class complaint_submit extends AppCompatActivity implements Warning.callback {


    Spinner category;
    EditText subject, complaint;
    private String auth_key;
    String module;
    /**
     * Colour given to every ForegroundColorSpan that tints local and server-side error messages.
     */
    private int errorMessageColor = -1;
    /**
     * Filled by setcategory with the prompt text first, then each category name in server order.
     */
    ArrayList<String> category_values = new ArrayList<>();
    /**
     * Backs the spinner adapter; when the server returns no categories it holds a single
     * placeholder whose id is "-1".
     */
    ArrayList<ComplaintSpinnerModel> complaintList = new ArrayList<>();
    ProgressDialog progressDialog;
    String uid;
    /**
     * Null until the spinner reports a selection; both submit paths refuse to send while it is
     * null.
     */
    private String complaintId;
    private CardView submit_button;
    /**
     * True only when the category response was an empty array; it blocks submission even though
     * the placeholder can be selected.
     */
    private boolean no_data;
    private SpinnerAdapter adapter;
    ComplaintSpinnerModel model;
    ProgressBar progressBar;
    /**
     * Set just before a submit request and cleared on every failure path, so a second tap while a
     * request is pending falls through every branch and does nothing.
     */
    private boolean clicked = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the session language before
        // setContentView inflates the layout.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code, also makes it the JVM default, and picks the
     * configuration path by API level.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager manager = new SessionManager(context);
        String language = manager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // From API 24 a new configured context is returned; below that, the shared Resources
        // configuration is changed in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(24)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private LinearLayout root;
    private Warning warning;
    private FontTypeface typefaces;
    private Typeface headerTypeface;
    private Typeface descriptionTypeface;
    private Typeface subheaderTypeface;
    private Typeface tagTypeface;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_complaint);
        root = (LinearLayout) findViewById(R.id.root);
        // Passing this as the callback routes the warning's retry action to retry().
        warning = new Warning(this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", 0);
        // If no key was ever stored, an empty string is read and still sent as the
        // Authorization-Key header.
        auth_key = sharedPreferences.getString("AUTH_KEY", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.Register_Complaint));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Submitting_Complaint));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The launching intent is expected to carry uid and module extras; module is compared
        // later in onBackPressed and onOptionsItemSelected.
        Bundle args = getIntent().getExtras();
        uid = args.getString("uid");
        module = args.getString("module");
        category = (Spinner) findViewById(R.id.category);
        subject = (EditText) findViewById(R.id.subject_complaint);
        complaint = (EditText) findViewById(R.id.complaint);
        submit_button = (CardView) findViewById(R.id.submit_button);
        subject.setTypeface(descriptionTypeface);
        complaint.setTypeface(descriptionTypeface);
        // The category request is sent before the click listener exists; until its response binds
        // the spinner, complaintId stays null and any submit attempt only shows the category
        // toast.
        setcategory();
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported: with subject
                // and body both empty, only the subject field gets an error.
                if (TextUtils.isEmpty(subject.getText().toString())) {
                    subject.requestFocus();
                    String strerror = getResources().getString(R.string.enter_subject);
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(strerror);
                    ssbuilder.setSpan(fgcspan, 0, strerror.length(), 0);
                    subject.setError(ssbuilder);
                } else if (TextUtils.isEmpty(complaint.getText().toString())) {
                    complaint.requestFocus();
                    String strerrorcom = getResources().getString(R.string.enter_complaint);
                    ForegroundColorSpan fgcspancom = new ForegroundColorSpan(errorMessageColor);
                    SpannableStringBuilder ssbuildercom = new SpannableStringBuilder(strerrorcom);
                    ssbuildercom.setSpan(fgcspancom, 0, strerrorcom.length(), 0);
                    complaint.setError(ssbuildercom);
                } else if (no_data || complaintId == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Select_the_Category), Toast.LENGTH_LONG).show();
                } else if (
                        !TextUtils.isEmpty(subject.getText().toString()) &&
                                !TextUtils.isEmpty(complaint.getText().toString())
                                && !no_data && !clicked) {
                    // Set before the request is queued, so taps during the round trip are ignored.
                    clicked = true;
                    progressDialog.show();
                    connectserver();
                }
            }
        });
    }


    /**
     * Posts the add_complaint form to the shared API URL; both listeners run on the main thread,
     * so they can touch views directly.
     */
    private void connectserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("complaint", response);
                // Dismissed before parsing so the dialog closes on success, on server errors and
                // on malformed JSON alike.
                progressDialog.cancel();
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // On success clicked is left true, since the activity finishes right after
                    // starting CommentsScreen with module "submit_compliant".
                    if (jsonobj.getString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.Compliant_Submitted_Successfully), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), CommentsScreen.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("module", "submit_compliant");
                        startActivity(intent);
                        finish();
                    } else {
                        // errors arrives as a string and is parsed again as an object keyed by
                        // field name, with an array of messages per field. For example,
                        // {"subject":["too short"]} puts "too short" on the subject field.
                        String errors = jsonobj.getString("errors");
                        clicked = false;
                        JSONObject jsonerrors = new JSONObject(errors);
                        if (jsonerrors.has("subject")) {
                            subject.requestFocus();
                            JSONArray subjectErrors = jsonerrors.getJSONArray("subject");
                            Log.e("subject", subjectErrors.get(0).toString());
                            String errorMessage = subjectErrors.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                            ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                            subject.setError(ssbuilder);
                        }
                        // Checked independently of subject, so when both fields have errors, both
                        // are shown and the complaint field ends up with focus.
                        if (jsonerrors.has("complaint")) {
                            complaint.requestFocus();
                            JSONArray complaintErrors = jsonerrors.getJSONArray("complaint");
                            Log.e("complaint", complaintErrors.get(0).toString());
                            String errorMessage = complaintErrors.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
                            ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
                            complaint.setError(ssbuilder);
                        }
                    }
                } catch (JSONException e) {
                    // Reset so the user can submit again; no message is shown for an unparseable
                    // response.
                    clicked = false;
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                clicked = false;
                // retry() triggered from this warning reloads the categories; it does not resend
                // the complaint.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "add_complaint");
                params.put("category", complaintId);
                params.put("subject", subject.getText().toString());
                params.put("complaint", complaint.getText().toString());
                // Logs every parameter value, including the subject and body text.
                for (String key : params.values()) {
                    Log.e("out", key);
                }
                //returning parameters
                return params;
            }

            /*sending the authentication key*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Zero retries with backoff multiplier 1 means a timed-out submission is not posted again
        // by Volley; the timeout comes from AppConstants.RETRY_TIME.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME, 0, 1f));
        // Queued on the app-wide request queue held by the appcontroller singleton.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON array of objects, each with "id" and "name"; no_data is reset so a reload can
     * clear an earlier empty result.
     */
    private void setcategory() {
        no_data = false;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The prompt text is not added to complaintList, so with a non-empty response the
                // spinner's first entry is a real category.
                category_values.add(getString(R.string.Select_the_Category));
                try {
                    JSONArray jsonobj = new JSONArray(response);
                    if (jsonobj.length() == 0) {
                        complaintList.add(new ComplaintSpinnerModel("-1", getString(R.string.Select_the_Category)));
                        no_data = true;
                    }
                    for (int i = 0; i < jsonobj.length(); i++) {
                        // Each element is read as a string and parsed again into its own object.
                        JSONObject res = new JSONObject(jsonobj.getString(i));
                        category_values.add(res.getString("name"));
                        ComplaintSpinnerModel model = new ComplaintSpinnerModel();
                        model.setComplaintId(res.getString("id"));
                        model.setComplaintName(res.getString("name"));
                        complaintList.add(model);
                        Log.e("cat", jsonobj.getString(i).toString());
                    }

                } catch (Exception e) {
                }
                // Runs whether or not parsing succeeded, so the spinner is bound even to a partial
                // or empty list.
                progressBar.setVisibility(View.GONE);
                setvalues_category();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The adapter is never set on this path, so complaintId stays null and
                        // submit attempts only show the category toast until retry succeeds.
                        progressBar.setVisibility(View.GONE);
                        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "complaint_category");
                //returning parameters
                return params;
            }
            /*sending the authentication key*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // No retry policy is set here, so Volley's default policy applies to the category request.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Binds complaintList to the spinner; each selection copies that entry's id into complaintId,
     * which connectserver sends as "category".
     */
    private void setvalues_category() {
        //To set the values to the spinner
        adapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, complaintList);
        category.setAdapter(adapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComplaintSpinnerModel complnt = adapter.getItem(position);
                complaintId = complnt.getComplaintId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the spinner to its first entry and clears both text fields.
     */
    private void reset() {
        category.setSelection(0);
        subject.setText("");
        complaint.setText("");
    }

    @Override
    public void onBackPressed() {
        // When opened with module "complaint_submit", this starts CommentsScreen with the uid and
        // finishes; super.onBackPressed still runs afterwards.
        if (module.equals("complaint_submit")) {
            Intent intent = new Intent(this, CommentsScreen.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The add_1 item runs the same checks and the same clicked guard as the submit button.
        if (menuItem.getItemId() == R.id.add_1) {
            if (TextUtils.isEmpty(subject.getText().toString())) {
                subject.requestFocus();
                String strerror = getResources().getString(R.string.enter_subject);
                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(strerror);
                ssbuilder.setSpan(fgcspan, 0, strerror.length(), 0);
                subject.setError(ssbuilder);
            } else if (TextUtils.isEmpty(complaint.getText().toString())) {
                complaint.requestFocus();
                String strerrorcom = getResources().getString(R.string.enter_complaint);
                ForegroundColorSpan fgcspancom = new ForegroundColorSpan(errorMessageColor);
                SpannableStringBuilder ssbuildercom = new SpannableStringBuilder(strerrorcom);
                ssbuildercom.setSpan(fgcspancom, 0, strerrorcom.length(), 0);
                complaint.setError(ssbuildercom);
            } else if (no_data || complaintId == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Select_the_Category), Toast.LENGTH_LONG).show();
            } else if (
                    !TextUtils.isEmpty(subject.getText().toString()) &&
                            !TextUtils.isEmpty(complaint.getText().toString())
                            && !no_data && !clicked) {
                clicked = true;
                progressDialog.show();
                connectserver();


            }
        } else if (module.equals("complaint_submit")) {
            Intent intent = new Intent(this, CommentsScreen.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates event_menu, whose add_1 item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.event_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void retry() {
        warning.remove();
        setcategory();
    }
}
