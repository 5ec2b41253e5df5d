/*
 * Dialog-style screen for entering or editing a reason and saving it through a form POST to the
 * app's API. With a SELECTED_ID extra it first fetches the stored reason for that id, which
 * parseResponse puts in the field, and later saves under that id; without one, a save adds a new
 * entry. The OK button checks for non-empty input and calls sendRequest, which on success writes
 * markers to shared preferences and finishes, or else shows the server's field error. The clicked
 * flag and a not-touchable window keep a second submit from starting while one is pending.
 */
package ixlevia;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.victor.loading.rotate.RotateLoading;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.AppConstants;

public class CardPinDialog extends AppCompatActivity{
    private EditText reasonEditText;
    private ProgressDialog dialog;
    private ImageView closeImageView;
    private CardPinModel feedModel;
    private RotateLoading progressBar;
    /**
     * reason starts empty, takes the model's reason from the extras, and is replaced with the
     * field text on each OK press.
     */
    private String reason = "",auth_key,uid,user_type;
    /**
     * ARGB colour passed to the span that colours error messages on the reason field.
     */
    private int errorMessageColor= -1;
    private String selected_id,selected_position;
    private ForegroundColorSpan fgcspan;
    private CardView ok_button;
    private TextView label1;
    /**
     * Set when a save starts and cleared on validation failure, server field errors, JSON errors
     * and network errors. It stays set on success because the screen finishes.
     */
    private boolean clicked = false;
    private SpannableStringBuilder ssbuilder;



    /**
     * attachBaseContext runs before onCreate, so the locale chosen here already applies when the
     * layout and strings load.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }


    /**
     * Builds a context whose resources use the language stored in the session. Locale.setDefault
     * also changes the process-wide default that locale-sensitive formatting uses.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    /**
     * From API 24 a new configuration context is returned, and the shared Resources are left
     * unchanged.
     */
    @TargetApi(24)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before API 24 the existing Resources object is updated in place and the same context is
     * returned.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_pin_dialog);
        dialog = new ProgressDialog(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A missing key gives an empty string, and that empty string is still sent as the
        // Authorization-Key header of both requests.
        SharedPreferences shareKey = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = shareKey.getString("AUTH_KEY", "");

        // uid and user_type come from the locally stored user row, and the database is closed
        // right after reading.
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();


        // When extras are present, SELECTED_ROW has to hold a CardPinModel, because its reason is
        // read without a null check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selected_id = extras.getString("SELECTED_ID");
            selected_position = extras.getString("SELECTED_POSITION");
            feedModel = (CardPinModel) extras.get("SELECTED_ROW");
            reason = feedModel.getReason();
        }


        // The fetch starts before initialize(), but Volley delivers its response on the main
        // thread after onCreate returns. So reasonEditText exists by the time parseResponse writes
        // into it, and the server value replaces the one taken from the extras.
        if (selected_id != null) {
            connect_to_server(selected_id);
        }
        initialize();
    }


    private void initialize() {
        label1 = (TextView) findViewById(R.id.label1);
        // SELECTED_ID picks edit or add mode here, in the request parameters, and in which
        // preferences sendRequest writes.
        if (selected_id != null) {
            label1.setText(getString(R.string.update_reason));
        } else {
            label1.setText(getString(R.string.add_reason));
        }

        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        progressBar = (RotateLoading) findViewById(R.id.progressBar);
        reasonEditText = (EditText) findViewById(R.id.reasonEditText);

        // The cursor stays hidden until the field is tapped, so the screen opens with no visible
        // caret.
        reasonEditText.setCursorVisible(false);

        // IF REASON IS ALREADY SET , SHOW IT IN THE FIELD
        if (reason != null) {
            reasonEditText.setText(reason);
        }

        reasonEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reasonEditText.setCursorVisible(true);
            }
        });

        ok_button = (CardView) findViewById(R.id.ok_button);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reason = reasonEditText.getText().toString();
                // matches("") is true only for an empty string, so input made only of spaces
                // passes this check and is sent.
                if (reason.matches("")) {
                    reasonEditText.requestFocus();
                    String errorText = getResources().getString(R.string.reason_canot_be_blanl);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(errorText);
                    // The span covers the whole message; a 20-character message gets a span from 0
                    // to 20 with no flags.
                    ssbuilder.setSpan(fgcspan, 0, errorText.length(), 0);
                    reasonEditText.setError(ssbuilder);
                    clicked = false;
                } else if (!reason.matches("") && !clicked) {
                    clicked = true;
                    progressBar.start();
                    sendRequest(reason);
                }
            }
        });

    }


    // SEND REQUEST TO SERVER TO ADD OR UPDATE REASON
    private void sendRequest(final String reason) {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until a response or an error clears
        // it.
        disableTouch();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            public void onResponse(String response) {
                enableTouch();
                progressBar.stop();
                Log.e("catch", "exception1");
                try {
                    Log.e("status", response);
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("status")) {
                        if (obj.getString("status").equals("success")) {

                            // In edit mode the saved reason, id and list position go to HALLOW
                            // preferences. commit() writes them synchronously, so they are stored
                            // before finish() runs.
                            if(selected_id != null){


                                SharedPreferences pinShareda = getSharedPreferences("HALLOW", MODE_PRIVATE);
                                SharedPreferences.Editor e = pinShareda.edit();
                                e.putString("reason", reason);
                                e.putString("selected_id",selected_id);
                                e.putString("selected_position", selected_position);
                                e.commit();
                                finish();

                            }else{


                                // In add mode only a CLOSE_INTENT marker goes to TERMINATOR
                                // preferences before finishing.
                                SharedPreferences shareterminator = getSharedPreferences("TERMINATOR", MODE_PRIVATE);
                                SharedPreferences.Editor e = shareterminator.edit();
                                e.putString("CLOSE_INTENT", "CLOSE_INTENT");
                                e.commit();

                                finish();
                            }

                        }else{
                            enableTouch();
                            clicked = false;
                            // getString returns the errors value as text whether the server sent a
                            // nested object or a JSON string, and that text is parsed as an
                            // object. Only the first message of the reason array becomes the field
                            // error; other keys are not shown.
                            String errorCost = obj.getString("errors");
                            String errorText = "";
                            JSONObject ErrorObject = new JSONObject(errorCost);

                            if (ErrorObject.has("reason")) {
                                errorText = ErrorObject.getJSONArray("reason").get(0).toString();
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(errorText);
                                ssbuilder.setSpan(fgcspan, 0, errorText.length(), 0);
                                reasonEditText.setError(ssbuilder);
                            }

                        }

                    }
                    // This is checked apart from status: error set to true shows a toast and
                    // closes the screen, even after a success branch.
                    if (obj.has("error")) {
                        boolean error = obj.getBoolean("error");
                        if (error) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON resets the guard, the spinner and touch handling so the user
                    // can press OK again.
                    Log.e("catch", "exception2");
                    e.printStackTrace();
                    clicked = false;
                    progressBar.stop();
                    enableTouch();
                }

            }

        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout restores the same state but shows no message.
                clicked = false;
                progressBar.stop();
                enableTouch();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "card_pin");
                params.put("uid", uid);

                // Edit mode sends level 3 plus the id, and add mode sends level 2 with no id.
                if(selected_id != null){
                    params.put("level", "3");
                    params.put("id", selected_id);
                }
                else{
                    params.put("level", "2");
                }
                // This reason is the final parameter captured when sendRequest was called, not the
                // field's later text.
                params.put("CardPin[reason]", reason);


                // Logs every parameter in HashMap iteration order, which is unspecified.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String values = entry.getValue();
                    Log.e("key = ", key);
                    Log.e("value = ", values);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Makes one attempt that times out after RETRY_TIME milliseconds. With zero retries the
        // backoff multiplier never applies.
        int socketTimeout = AppConstants.RETRY_TIME;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        appcontroller.getInstance().addToRequestQueue(jsonObjReq);
    }


    // PARSE THE RESPONSE
    private void parseResponse(String response) {
        // Any exception, including a missing datas or reason key, is caught and leaves the field
        // with the reason from the extras.
        try {
            Log.e("full_response", response);
            JSONObject obj = new JSONObject(response);

            if (obj.has("status")) {
                if (obj.getString("status").equals("success")) {

                    if (obj.has("datas")) {
                        // datas may hold an object or its JSON text. getString followed by
                        // re-parsing handles both, and the reason value then replaces the field
                        // contents.
                        String reason = obj.getString("datas");
                        JSONObject dataObject = new JSONObject(reason);
                        String reasonValue = dataObject.getString("reason");
                        reasonEditText.setText(reasonValue);

                    }

                }

            }
            if (obj.has("error")) {
                boolean error = obj.getBoolean("error");
                if (error) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes disableTouch so the window takes touches again.
     */
    private void enableTouch() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void disableTouch() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    // FETCH REASON OF THE SELECTED ENTRY FROM SERVER


    public void connect_to_server(final String selected_id) {
        Log.e("calling", "calling");

        // The progress dialog stays up until the fetch ends, and touching outside it does not
        // dismiss it.
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            public void onResponse(String response) {
                dialog.dismiss();
                if (response != null) {
                    parseResponse(response);
                }
                Log.e("log_res", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes, a no-network toast shows, and the field keeps the
                // reason from the extras.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the same level-3 parameters with the id as an edit-mode save, but without
                // a CardPin[reason] field. parseResponse reads the stored entry from the datas key
                // of the reply.
                params.put("uid", uid);
                params.put("tag", "card_pin");
                params.put("level", "3");
                params.put("id", selected_id);

                Log.e("params",params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
}
