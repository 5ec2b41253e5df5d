/*
 * Screen for writing and sending a mail message through the API. onCreate fills the sender's name
 * and email and a round initial-letter avatar from the local user row. When the activity is opened
 * as a reply, intent extras prefill the recipient, subject and body. The send button and the send
 * menu item both require all three fields, set clicked, show the progress dialog and call send.
 * send posts with tag "add_mail" and reads a JSON "status", and clicked is reset after every
 * response or error. Back and the other menu items go to the home dashboard when
 * INTENT_MAIL_DASHBOARD was passed, and otherwise finish.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import support.Warning;
import support.AppConstants;

public class compose extends AppCompatActivity implements Warning.callback {
    ImageView user_pic ;
    CardView send_button;
    private LinearLayout root ;
    private EditText to_ ;
    private TextView to_label;
    private EditText subject_ ;
    private EditText compose_ ;
    private String user_type;
    /**
     * Set to true by the send handlers before the request is queued and reset in every response
     * and error path, so only one request is in flight at a time.
     */
    private boolean clicked = false ;
    private String con_id;
    private Toolbar toolbar;
    private TextView name;
    private String user_name ;
    /**
     * Background colour of the round avatar built in onCreate.
     */
    private int color = Color.parseColor("#D74037");
    private EditText from_;
    private ProgressDialog pdialog ;
    private SQLiteHandler db;
    private HashMap<String, String> user;
    private String auth_key;
    private Warning warning ;
    /**
     * These two extras are only ever tested for null; their values are never read.
     */
    private String INTENT_MAIL_DASHBOARD;
    private String MAIL_INTENT;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }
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
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);

        root = findViewById(R.id.root);
        warning = new Warning(this, root,this);
        SharedPreferences pref = this.getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY","");
        db = new SQLiteHandler(this) ;
        TextView from = (TextView)findViewById(R.id.from);
        name = (TextView)findViewById(R.id.name);
        user = db.getUserDetails() ;
        user_name = user.get("name") ;
        user_type = user.get("user_type") ;
        from.setText(user.get("email"));
        name.setText(user_name);
        to_ = (EditText)findViewById(R.id.to);
        subject_ = (EditText)findViewById(R.id.subject);
        compose_ = (EditText)findViewById(R.id.compose);
        to_label = (TextView)findViewById(R.id.to_label);
        user_pic = (ImageView)findViewById(R.id.user_pic);
        // Uses the first character of the trimmed name, so "  sam" gives "S" after toUpperCase. A
        // null or blank name throws here before the screen is built.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(user_name.trim().substring(0,1).toString(), color);
        user_pic.setImageDrawable(drawable);

        send_button= (CardView) findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats only null or zero-length text as empty, so fields
                // containing only spaces pass this check.
                if (!TextUtils.isEmpty(to_.getText().toString()) && !TextUtils.isEmpty(subject_.getText().toString()) && !TextUtils.isEmpty(compose_.getText().toString())){
                    if (!clicked){
                        // clicked is set before the dialog and the request, so further taps are
                        // ignored until a response or error clears it. pdialog is created later in
                        // onCreate, but a click can only arrive after onCreate has returned.
                        clicked = true;
                        pdialog.show();
                        pdialog.setCanceledOnTouchOutside(false);
                        send();
                    }
                }else {
                    Toast.makeText(compose.this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Intent intent = getIntent() ;
        // Extras are present when the screen is opened as a reply; a plain compose leaves con_id
        // null and the fields empty.
        if (intent.getExtras()!=null){
            con_id = intent.getStringExtra("con_id");
            to_.setText(intent.getStringExtra("sender_email"));
            subject_.setText(intent.getStringExtra("subject"));
            if (intent.getStringExtra("compose")!=null){
                // Convert span colour styles into font tags that Html.fromHtml understands
                String html = intent.getStringExtra("compose").replace("span style=\"color:", "font color='").replace(";\"", "'").replace("</span>", "</font>");
                // The field holds styled text, but getParams sends toString(), so the posted body
                // is plain text without the markup.
                compose_.setText(Html.fromHtml(html, null, null)) ;
            }
            INTENT_MAIL_DASHBOARD = intent.getStringExtra("INTENT_MAIL_DASHBOARD");
            MAIL_INTENT           = intent.getStringExtra("MAIL_INTENT");
        }
        pdialog = new ProgressDialog(this) ;
        pdialog.setMessage(getString(R.string.sending));

        toolbar = (Toolbar) findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.compose_mail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeats the send button's validation and the clicked guard, so both entry points behave
        // the same.
        if (item.getItemId()==R.id.send){
            if (!TextUtils.isEmpty(to_.getText().toString()) && !TextUtils.isEmpty(subject_.getText().toString()) && !TextUtils.isEmpty(compose_.getText().toString())){
                if (!clicked){
                    clicked = true;
                    pdialog.show();
                    pdialog.setCanceledOnTouchOutside(false);
                    send();
                }
            }else {
                Toast.makeText(compose.this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
            }

        } else {
                // Both non-dashboard branches just finish, so MAIL_INTENT has no effect of its own
                // here.
                if (INTENT_MAIL_DASHBOARD != null) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help", "help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (MAIL_INTENT != null) {
                    finish();
                } else {
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not show the dialog itself; both callers show it and set clicked before calling.
     */
    public void send(){
        Log.e("called","called");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.e("mail_response",response);

                    // A missing "status" key or a body that is not JSON throws and lands in the
                    // catch block, which resets clicked but shows no toast.
                    if (jObj.getString("status").equals("success")){
                        Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        // Fields are cleared only on success, so a failed message stays editable
                        // for another attempt.
                        clearDatas();
                        clicked = false;
                    }else if (jObj.getString("status").equals("error")){
                        // On "error", the server's own "response" text is shown to the user.
                        Toast.makeText(getApplicationContext(), jObj.getString("response"), Toast.LENGTH_SHORT).show();
                        clicked = false;
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                        clicked = false;
                    }

                } catch (Exception e) {
                    clicked = false;
                }
                // Placed after the try/catch so the dialog is hidden on every response, whether
                // parsed or not.
                pdialog.hide();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                clicked = false;
                pdialog.hide();
                Toast.makeText(compose.this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", user.get("uid"));
                params.put("tag", "add_mail");
                params.put("from", user.get("email"));
                // conversation_id is sent only for replies. clearDatas does not reset con_id, so
                // later sends from the same screen still carry it.
                if (!TextUtils.isEmpty(con_id)){
                    params.put("conversation_id", con_id);
                }
                params.put("to", to_.getText().toString());
                params.put("subject", subject_.getText().toString());
                params.put("compose", compose_.getText().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };
        // One attempt with no retries; a timeout goes straight to onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME,
                0,
                1.0f));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs in every branch, so this activity also finishes after starting
        // the dashboard.
        if (INTENT_MAIL_DASHBOARD != null){
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }else if (MAIL_INTENT!=null){
            finish();
        }else {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Only removes the warning; nothing is resent, and the user has to press send again.
        warning.remove();
    }

    /**
     * Empties the three fields after a successful send so the same message cannot go out again
     * with one more tap; con_id and the extras are left as they were.
     */
    private void  clearDatas(){
        to_.setText("");
        subject_.setText("");
        compose_.setText("");
    }
}
