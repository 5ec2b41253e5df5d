/*
 * Lets the user write a topic and a message and posts them as a news item to the app's API with a
 * Volley POST. Before the activity is created, the saved session language is applied to its base
 * context. onCreate then reads the auth key from shared preferences and the user row from the
 * local SQLite handler, and wires the send button. The click handler checks the fields in order
 * and marks the first empty one with a coloured inline error; send runs only when both fields are
 * filled and clicked is false. A "success" body opens the news screen, while a network error shows
 * a Warning whose retry callback sends again.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fragments.news;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import support.FontTypeface;
import support.Warning;
import support.AppConstants;

public class add_news  extends AppCompatActivity implements Warning.callback {
    /**
     * Set to true only after a "success" response and reset to false on any failure; the click
     * handler calls send only while it is false.
     */
    boolean clicked = false;
    private CardView send_button;
    private LinearLayout root ;
    private Toolbar toolbar;
    private String auth_key;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private Warning warning ;
    private ProgressDialog pdialog ;
    private EditText topic;
    private EditText message;
    private String topic_text;
    private String message_text;
    private FontTypeface typeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * -1 is the ARGB int 0xFFFFFFFF, so the error text spans are drawn in opaque white.
     */
    private int errorMessageColor = -1;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resource lookup, so the layout and strings loaded in
        // onCreate already use the saved language.
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * Also changes the JVM default locale. From API 24 (N) it returns a new configuration context;
     * on older versions it updates the existing Resources in place and returns the same context.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager manager = new SessionManager(context);
        String language = manager.get_language();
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

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The deprecated locale field plus updateConfiguration is the pre-N way to switch
        // language; it changes the shared Resources object rather than creating a new context.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_news);

        root = findViewById(R.id.root);
        warning = new Warning(this, root,this);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

        // Mode 0 is MODE_PRIVATE. A missing key gives an empty string, which is still sent later
        // as the Authorization-Key header.
        SharedPreferences pref = this.getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY","");
        db = new SQLiteHandler(getApplicationContext());
        // getParams reads the database again when the request is built, so the body uses whatever
        // user row is stored at that moment.
        user = db.getUserDetails();
        pdialog = new ProgressDialog(this);


        toolbar = (Toolbar) findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topic = findViewById(R.id.topic);
        message = findViewById(R.id.message);
        send_button = findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topic_text = topic.getText().toString();
                message_text = message.getText().toString();
                // Topic is checked before message, so each tap focuses and marks only the first
                // empty field.
                if (topic_text.isEmpty()){
                    topic.requestFocus();
                    String topic_error = getResources().getString(R.string.enter_topic);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(topic_error);
                    // The span covers the whole error text, from 0 to its length, so the entire
                    // message takes errorMessageColor.
                    ssbuilder.setSpan(fgcspan, 0, topic_error.length(), 0);
                    topic.setError(ssbuilder);

                }else if (message_text.isEmpty()){
                    message.requestFocus();
                    String message_error = getResources().getString(R.string.enter_message);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(message_error);
                    ssbuilder.setSpan(fgcspan, 0, message_error.length(), 0);
                    message.setError(ssbuilder);

                }else if (!topic_text.isEmpty() && !message_text.isEmpty() && !clicked){
                    send();
                }
            }
        });

        topic.setTypeface(descriptionTypeface);
        message.setTypeface(descriptionTypeface);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls to the else branch, including the Up arrow enabled in onCreate, and
        // that branch starts news in a cleared task.
        if (item.getItemId()== R.id.homeMenu){
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tab id is passed as a string, so the receiver has to parse it back to an int.
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }else {
            Intent intent = new Intent(this, news.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog and queues the POST. Volley calls getParams when it builds the
     * body, so the field text is read at that point, not at the moment of the click.
     */
    public void send(){
        pdialog.setMessage(getString(R.string.sending));
        pdialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // hide() keeps the dialog object alive, so the next send can show it again.
                pdialog.hide();
                Log.e("respon","sent"+response);
                // Only an exact body of "success" counts as success; any other text, even with
                // extra whitespace, takes the error path.
                if (response.equals("success")){
                    clicked = true;
                    Toast.makeText(add_news.this, getString(R.string.news_created), Toast.LENGTH_SHORT).show();
                    // NEW_TASK together with CLEAR_TASK empties the current task, so back does not
                    // return to this form.
                    Intent intent = new Intent(getApplicationContext(),news.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else {
                    clicked = false;
                    Toast.makeText(add_news.this, getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                clicked = false;
                pdialog.hide();
                Log.d("volly", "Registration Error: " + error.getMessage());
                // The Warning was built with this activity as its callback, so retry() below is
                // the method it can call back into.
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description),
                        2);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Missing "uid" or "email" keys give null values in the parameter map.
                HashMap<String, String> user = db.getUserDetails();
                String uid = user.get("uid");

                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "add_news");
                params.put("from", user.get("email"));
                params.put("topic", topic.getText().toString());
                params.put("message", message.getText().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };
        // Timeout of AppConstants.RETRY_TIME, zero retries and a backoff of 1.0 means one attempt
        // only. A timeout therefore goes straight to onErrorResponse, and any further attempt is
        // made by hand through retry().
        strReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME,
                0,
                1.0f));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void retry() {
        // The current warning is removed before resending, so a second failure does not stack
        // another one on root.
        warning.remove();
        send();
    }
}
