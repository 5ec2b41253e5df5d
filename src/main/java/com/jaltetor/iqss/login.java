/*
 * Runs the sign-in screen: it applies the saved language before the layout loads, checks the typed
 * credentials, posts them to the API through the shared Volley queue, and on success saves the
 * returned account data to shared preferences, the SQLite user table and the session. After login,
 * users of type "5" go through sent_device_id, which registers the hardware Android ID and opens
 * the dashboard or a route list. Other types register the Firebase token through store_server,
 * whose reply leads to store_db, which picks the next screen. The Firebase token arrives
 * asynchronously, so it is kept in the "device_id" preferences. A local "registrationComplete"
 * broadcast, heard only between onResume and onPause, lets a login that finished before the token
 * arrived retry registration. The spinner started by showDialog stays on until one of these paths
 * calls hideDialog.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.victor.loading.rotate.RotateLoading;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zalmeria.ZalmeRiaPopUp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

import transport.dashboard;
import transport.routes_list;

/**
 * Login state lives in fields shared by the Volley callbacks: uid, auth_key, user_type and the
 * other account values are set by the login response and read later by store_server,
 * sent_device_id and store_db. Those methods therefore only make sense after a successful login
 * response has filled them.
 */
public class login extends Activity {
    /**
     * Both endpoints hold the same API URL; the requests are told apart only by their "tag"
     * parameter: login, register_device or add_device.
     */
    private static final String LOGIN_URL = appconfig.api_url;
    private static final String REGISTER_URL = appconfig.api_url;

    RotateLoading loading;
    private Button btnLogin;
    private EditText inputEmail;
    private EditText inputPassword;
    private SQLiteHandler db;
    private SessionManager session;
    TextView version,forgot_password;
    private String email;
    private String user_image="";
    private TextView messageTextView;
    TextView messageTextView1;
    private String id;
    private String teacher_id;
    private String superuser;
    /**
     * Colour applied as a span over every field error text shown by this screen.
     */
    int errorMessageColor = Color.WHITE;
    String name, user_email, created_at, uid, user_type, token, android_id;
    String regid;
    private String auth_key;
    /**
     * Set when login succeeded but no Firebase token had been saved yet; the receiver built in
     * setting_broadcast_receiver reads it to retry device registration once the token arrives.
     */
    Boolean iserror_flag = false;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before any resource is read, so this activity's strings and
        // layout come out in the language saved in the session.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context base) {
        // Besides the returned context, this also sets the JVM default locale, which affects
        // locale-sensitive formatting across the whole process.
        String lang = new SessionManager(base).get_language();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // From API 24 a new configured context is returned; older versions change the shared
            // Resources in place and return the same context object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return updateResourcesLocale(base, locale);
            }
            return updateResourcesLocaleLegacy(base, locale);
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
        // On these versions updateConfiguration changes the Resources object itself, so other
        // users of it see the new locale too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Status bar colouring needs API 21, and the background-drawing flag must be set and
        // translucency cleared for setStatusBarColor to take effect.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        // Only builds the receiver; it is registered later in onResume, after the field has been
        // assigned again below.
        setting_broadcast_receiver();
        String lang= new SessionManager(this).get_language();
        Log.e("test",lang);
        // Languages other than "en" are applied to the application resources and saved again
        // through configlocalea before setContentView inflates the layout.
        if(!lang.equals("en")){
            configlocalea(lang);
        }
        setContentView(R.layout.login);
        // The token fetch is asynchronous and its listener is bound to this activity, so it is
        // dropped if the activity stops first. The token is always saved under "device_id" so a
        // later login can read it. If the session already has uid and auth_key, the token is
        // registered at once; otherwise a local "registrationComplete" broadcast goes to the
        // receiver, which registers it only when iserror_flag shows a login is waiting.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(login.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                        SharedPreferences prefs = getSharedPreferences("device_id",MODE_PRIVATE);
                        Editor editor = prefs.edit();
                        editor.putString("device_id", token);
                        editor.commit();
                        if(session.isLoggedIn() && uid != null && auth_key != null){
                        store_server(token);
                        }else{
                            Intent registrationComplete = new Intent("registrationComplete");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                        }
                    }
                });
        // Per-device Android ID; sent_device_id posts it and passes it to the dashboard and route
        // list screens.
        android_id = Settings.Secure.getString(getContentResolver(),
              Settings.Secure.ANDROID_ID);
      // The setting_broadcast_receiver call below assigns broadcastReceiver again, so the receiver
      // registered in onResume is the one that checks iserror_flag, not this one.
      broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

          token = intent.getStringExtra("token");
              store_server(token);

        }
      };
        setting_broadcast_receiver();
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        version=(TextView)findViewById(R.id.version);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);
        loading = (RotateLoading)findViewById(R.id.rotateloading);
        forgot_password =(TextView)findViewById(R.id.forgot_password);
        messageTextView1 = (TextView)findViewById(R.id.messageTextView1);
        TextView header1=(TextView)findViewById(R.id.header1);

        TextView header2=(TextView)findViewById(R.id.header2);

        header2.setTypeface(subheaderTypeface);
        inputEmail.setTypeface(headerTypeface);
        inputPassword.setTypeface(headerTypeface);
        version.setTypeface(descriptionTypeface);
        forgot_password.setTypeface(descriptionTypeface);
        messageTextView1.setTypeface(descriptionTypeface);

        // Both are created only here; the Firebase callback and store_db rely on them.
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(this);

            // A saved session of type "1", "2", "3", "4" or "6" skips the form and goes straight
            // to UserHomeActivity. Any other type, including "5", leaves the form shown.
            if (session.isLoggedIn()) {
                String type=session.getUserType();
                if(type.equals("2")||type.equals("1")||type.equals("3")||type.equals("4")||type.equals("6")){
                Intent intent = new Intent(login.this,UserHomeActivity.class);
                intent.putExtra("module", "login");
                startActivity(intent);
                finish();
                }
            }
        // Arabic input is aligned to the end of the field to match right-to-left text.
        if(lang.equals("ar")){
            inputEmail.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            inputPassword.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so the Snackbar and field errors are not covered.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Both values are trimmed, so input made only of spaces counts as empty.
                email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                // Each empty field gets its own error and focus; when both are empty the password
                // field ends up focused because it is handled second.
                if (email.isEmpty()) {
                    inputEmail.requestFocus();
                    String email = getResources().getString(R.string.enter_username);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(email);
                    ssbuilder.setSpan(fgcspan, 0, email.length(), 0);
                    inputEmail.setError(ssbuilder);
                }

                if (password.isEmpty()) {
                    inputPassword.requestFocus();
                    String pass = getResources().getString(R.string.enter_password);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(pass);
                    ssbuilder.setSpan(fgcspan, 0, pass.length(), 0);
                    inputPassword.setError(ssbuilder);
                }

                // The request is sent only when both fields have text; otherwise only the errors
                // show.
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                }

            }

        });



      // Opens the password reset screen with a right-side slide transition.
      forgot_password.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent=new Intent(getApplicationContext(),Forget_Password.class);
              startActivity(intent);
              overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
          }
      });


    }
      /**
       * Stays "" when no login response has carried has_multiple_role; store_db treats "" as no
       * access, "1" as the role picker and "0" as direct entry.
       */
      private String has_multiple_role = "";
    /**
     * Changes the locale of the application Resources in place, so only resources loaded
     * afterwards use it. The language is saved to the session as passed, not lowercased, so
     * attachBaseContext applies it on the next start.
     */
    private void configlocalea(String lang) {
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
        new SessionManager(getApplicationContext()).set_language(lang);
    }
    /**
     * Starts the spinner and posts tag, email and password. On the success path the spinner is not
     * stopped here; store_db, sent_device_id or an error handler stops it later.
     */
    private void checkLogin(final String email, final String password) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,LOGIN_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response carries the auth key, so its body is not logged
                        Log.d("login", "Login Response received");
                      try {
                              JSONObject jObj = new JSONObject(response);
                              // The error flag is read as text, so success needs exactly "false".
                              // A JSON boolean false also reads as "false" through getString.
                              String error = jObj.getString("error");

                              if (error.equals("false")) {
                                  uid = jObj.getString("uid");
                                  Log.e("dana", uid);

                                  if(jObj.has("has_multiple_role")){
                                    // The value must be numeric for getInt, e.g. 1 becomes "1".
                                    // When the key is missing, the value from an earlier attempt
                                    // is kept because the field is not reset.
                                    has_multiple_role = String.valueOf(jObj.getInt("has_multiple_role"));
                                  }
                                  JSONObject user = jObj.getJSONObject("user");
                                  name = user.getString("name");
                                  user_email = user.getString("email");
                                  created_at = user.getString("created_at");
                                  user_type = user.getString("type");

                                // The literal text "null" only triggers a warning; the rest of
                                // this branch still runs.
                                if(user_type!=null && user_type.equals("null")){
                                    Snackbar.make(coordinatorLayout, getString(R.string.access_denied), Snackbar.LENGTH_SHORT).show();
                                }
                                  auth_key = user.getString("auth_key");
                                // Server languages map onto app locales: "en_us" becomes "en",
                                // "ar", "fr" and "es" stay as they are, and any other value or ""
                                // becomes "en". With no language key, the current language is
                                // kept.
                                if(user.has("language")){
                                  String lang = user.getString("language");
                                  Log.e("language= ",lang);
                                  if(!lang.equals("")){
                                    if (lang.equals("en_us")){
                                      configlocalea("en");
                                    }else if(lang.equals("ar")){
                                      configlocalea("ar");
                                    }else if(lang.equals("fr")){
                                      configlocalea("fr");
                                    }else if(lang.equals("es")){
                                      configlocalea("es");
                                    }else{
                                      configlocalea("en");
                                    }
                                  }else{
                                    configlocalea("en");
                                  }
                                }
                                  // The auth key and typed username go to the SHARE_KEY
                                  // preferences; commit writes synchronously on the main thread.
                                  SharedPreferences shareprefs = getSharedPreferences("SHARE_KEY",MODE_PRIVATE);
                                  Editor editors = shareprefs.edit();
                                  editors.putString("AUTH_KEY", auth_key);
                                  editors.putString("USERNAME", email);
                                  editors.commit();
                                  if(user.has("image")){
                                  user_image = user.getString("image");
                                    SharedPreferences pref = getSharedPreferences("IMAGE_MODE",MODE_PRIVATE);
                                    Editor editor = pref.edit();
                                    editor.putString("IMAGE_URL", user_image);
                                    editor.commit();
                                  }
                                  // The account id is saved under a different preferences file and
                                  // key per user type: "2" to MODE/ID, "3" to
                                  // TEACHER_MODE/TEACHER_ID, and "6" saves the superuser value to
                                  // SUPER_MODE/SUPER_ID.
                                  if (user_type.equals("2")){
                                    id = String.valueOf(user.getString("id"));
                                    Log.e("hello",id);
                                    SharedPreferences shareprefs1 = getSharedPreferences("MODE",MODE_PRIVATE);
                                    Editor editors1 = shareprefs1.edit();
                                    editors1.putString("ID", id);
                                    editors1.commit();
                                }
                                  if (user_type.equals("3")){
                                    teacher_id = String.valueOf(user.getString("id"));
                                    Log.e("hello",teacher_id);
                                    SharedPreferences shareprefs1 = getSharedPreferences("TEACHER_MODE",MODE_PRIVATE);
                                    Editor editors2 = shareprefs1.edit();
                                    editors2.putString("TEACHER_ID", teacher_id);
                                    editors2.commit();
                                }
                                  if (user_type.equals("6")){
                                    superuser = user.getString("superuser");
                                    SharedPreferences shared = getSharedPreferences("SUPER_MODE",MODE_PRIVATE);
                                    Editor edit = shared.edit();
                                    edit.putString("SUPER_ID", superuser);
                                    edit.commit();
                                  }
                                  // Type "5" registers the hardware Android ID and opens its next
                                  // screen without going through store_db, so no SQLite user or
                                  // session login is written for it.
                                  if(user_type.equals("5")){
                                      sent_device_id();
                                  }else{
                                      // Other types need the Firebase token saved by the listener
                                      // in onCreate; "error" is the default returned when none was
                                      // saved. Without a token the flag is set and the spinner
                                      // keeps running until the broadcast receiver calls
                                      // store_server.
                                      SharedPreferences prefs = getSharedPreferences("device_id",MODE_PRIVATE);
                                      String restoredText = prefs.getString("device_id", "error");
                                      if(!restoredText.equals("error")){
                                          store_server(restoredText);
                                      }
                                      else{
                                          iserror_flag = true;
                                      }
                                  }
                              } else {
                                  // The offline dialog is shown, but processing continues and
                                  // still reads the errors object below.
                                  if(jObj.has("offline") && jObj.has("message")){
                                      message = jObj.getString("message");
                                      showOfflineDialog(message);
                                  }
                                  // The errors value may be a nested object or a string holding
                                  // JSON, because getString returns its text either way before it
                                  // is parsed again. If the key is missing, the JSONException
                                  // handler stops the spinner and shows the parse message.
                                  String errors = jObj.getString("errors");
                                  JSONObject err = new JSONObject(errors);
                                  // Only the first message of each field's array is shown.
                                  if(err.has("email")) {
                                    inputEmail.requestFocus();
                                    JSONArray error1 = err.getJSONArray("email");
                                    Log.e("email",error1.get(0).toString());
                                    String email = error1.get(0).toString();
                                    ForegroundColorSpan span = new ForegroundColorSpan(errorMessageColor);
                                    SpannableStringBuilder builder = new SpannableStringBuilder(email);
                                    builder.setSpan(span, 0, email.length(), 0);
                                    inputEmail.setError(builder);
                                  }
                                  if(err.has("password")){
                                    inputPassword.requestFocus();
                                    JSONArray error1 = err.getJSONArray("password");
                                    Log.e("password",error1.get(0).toString());
                                    String pass = error1.get(0).toString();
                                    ForegroundColorSpan span = new ForegroundColorSpan(errorMessageColor);
                                    SpannableStringBuilder builder = new SpannableStringBuilder(pass);
                                    builder.setSpan(span, 0, pass.length(), 0);
                                    inputPassword.setError(builder);
                                  }
                                  if(err.has("message")){
                                    JSONArray error1 = err.getJSONArray("message");
                                    Log.e("message",error1.get(0).toString());
                                    final String messageError = error1.get(0).toString();
                                    // The message stays until dismissed; tapping the CANCEL action
                                    // closes the shown bar.
                                    Snackbar.make(coordinatorLayout, messageError, Snackbar.LENGTH_INDEFINITE)
                                            .setAction("CANCEL", new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                Snackbar.make(coordinatorLayout, messageError, Snackbar.LENGTH_INDEFINITE).dismiss();}
                                            }).show();
                                  }
                                  hideDialog();
                              }
                          } catch (JSONException e) {
                              // A malformed reply stops the spinner and shows the parser's message
                              // to the user.
                              hideDialog();
                              e.printStackTrace();
                              Snackbar.make(coordinatorLayout, "Json error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                          }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("", "Login Error: " + error.getMessage());
                        // Any transport failure, including timeouts and HTTP error codes, is
                        // reported as a missing network connection.
                        Snackbar.make(coordinatorLayout, getString(R.string.no_network_connection), Snackbar.LENGTH_SHORT).show();
                        hideDialog();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body; email and password are the
                // values captured when checkLogin was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "login");
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // All three requests in this activity share the "req_login" queue tag.
        appcontroller.getInstance().addToRequestQueue(strReq, "req_login");
    }

    private ForegroundColorSpan fgcspan;
    private SpannableStringBuilder ssbuilder;
    BroadcastReceiver broadcastReceiver;
    private CoordinatorLayout coordinatorLayout;
    private InputMethodManager inputManager;
    private Typeface headerTypeface,descriptionTypeface,subheaderTypeface,tagTypeface;
    private FontTypeface typeface;

    /**
     * Shows the spinner and the authenticating text; store_server and sent_device_id later change
     * that text to the configuring message.
     */
    private void showDialog() {
        loading.start();
        messageTextView1.setVisibility(View.VISIBLE);
        messageTextView1.setText(getResources().getString(R.string.authenticating));
    }

    private void hideDialog() {
        loading.stop();
         messageTextView1.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces any stored user rows with this one user and marks the session logged in before
     * choosing the next screen. Types "1", "2", "3", "4" and "6" with has_multiple_role "1" open
     * ZalmeRiaPopUp and keep this screen; "0" opens UserHomeActivity and closes this one; "" shows
     * a no-access message. Other non-null types, or other has_multiple_role values, leave the user
     * here with the spinner stopped.
     */
    private void store_db() {
        db.deleteUsers();
        Log.e("insert",name);
        db.addUser(name, user_email, uid, created_at, token, user_type);
        session.setLogin(true, uid, user_type);
        hideDialog();
        if(user_type != null){
            if(user_type.equals("2")||user_type.equals("1")||user_type.equals("3")||user_type.equals("4")||user_type.equals("6")){
                if(!has_multiple_role.equals("")){
                    if(has_multiple_role.equals("1")){
                            Intent intent1= new Intent(this, ZalmeRiaPopUp.class);
                            intent1.putExtra("INTENT", "LOGIN_INTENT");
                            startActivity(intent1);
                    }else if(has_multiple_role.equals("0")){
                            Intent intent = new Intent(login.this,UserHomeActivity.class);
                            intent.putExtra("uid", uid);
                            startActivity(intent);
                            finish();
                    }
                }else{
                    Snackbar.make(coordinatorLayout, getString(R.string.you_cant_access), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
        else{
            Snackbar.make(coordinatorLayout, getString(R.string.you_cant_access), Snackbar.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    // The receiver is registered only while the activity is in the foreground; a broadcast sent
    // while paused is not queued and is lost.
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
          new IntentFilter("registrationComplete"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
    // Back goes to the home screen instead of leaving the login screen
    @Override
    public void onBackPressed(){
        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This activity stays in its task; only the launcher is brought to the front.
        startActivity(backIntent);
    }
    /**
     * Registers the Firebase token dev_id for uid, with auth_key in both the body and the
     * Authorization-Key header. Any successful HTTP reply moves on to store_db; the body is logged
     * but not parsed. A transport error only stops the spinner.
     */
    public void store_server(final String dev_id){
      messageTextView1.setText(getResources().getString(R.string.configuring));
        StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    Log.e("data",response);
                store_db();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                 params.put("tag", "register_device");
                 params.put("uid", uid);
                params.put("device_id", dev_id);
                params.put("auth_key", auth_key);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };


        appcontroller.getInstance().addToRequestQueue(strReq, "req_login");



    }
    /**
     * Registers android_id for uid and picks a screen from the reply. With error false, approved
     * true opens dashboard and approved false shows no_approve. When approved is null or absent,
     * an empty routes array shows no_routes_found; otherwise routes_list receives the whole
     * response text. This activity is never finished here.
     */
    private void sent_device_id(){
      messageTextView1.setText(getResources().getString(R.string.configuring));
        StringRequest strReq = new StringRequest(Request.Method.POST, LOGIN_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("jamieRivera ", response);
                try {

                    JSONObject jObj = new JSONObject(response);

                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                    // other value throws and reaches the catch block.
                    boolean error = jObj.getBoolean("error");
                    if (error == false) {
                            // isNull is also true when the key is missing, so a reply without
                            // approved falls through to the routes check.
                            if (!jObj.isNull("approved")) {

                                if(jObj.getBoolean("approved")==true){

                                        Intent intent = new Intent(getApplicationContext(), dashboard.class);
                                        intent.putExtra("uid",uid);
                                        intent.putExtra("device_id",android_id);
                                        login.this.startActivity(intent);

                                }else{
                                    Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_approve), Snackbar.LENGTH_SHORT).show();
                                }
                            }else if (jObj.getJSONArray("routes").length() == 0){
                              Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_routes_found), Snackbar.LENGTH_SHORT).show();
                         }else{
                                    Intent intent = new Intent(getApplicationContext(), routes_list.class);
                                    intent.putExtra("data",response);
                                    intent.putExtra("device_id",android_id);
                                    intent.putExtra("uid",uid);
                                    login.this.startActivity(intent);
                                }
                    } else {
                        Snackbar.make(coordinatorLayout, "error", Snackbar.LENGTH_SHORT).show();
                        hideDialog();
                    }
                } catch (JSONException e) {
                    hideDialog();
                    e.printStackTrace();
                    Snackbar.make(coordinatorLayout, "Json error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
                // Runs after every outcome, so the spinner stops even after the catch block has
                // already stopped it.
                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());
                Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_login), Snackbar.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "add_device");
                params.put("device_id", android_id);

                params.put("uid", uid);
                params.put("auth_key", auth_key);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq, "req_login");

    }

    private String message;
    /**
     * Fills a full-screen dialog with the server's offline message; the try-again button only
     * closes it and sends no new request.
     */
    private void showOfflineDialog(String message){
        dialog = new Dialog(login.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.activity_server_offline);
        messageTextView = (TextView) dialog.findViewById(R.id.messageTextViews);
        messageTextView.setText(message);
        Button tryagain = (Button)dialog.findViewById(R.id.tryAgainButton);
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
    private Dialog dialog;
    /**
     * Must run before onResume, since registration uses whatever receiver this field holds at that
     * time.
     */
    private void setting_broadcast_receiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("broadcast_received", "oko");
                // Registration is retried only for a login that finished without a token, and only
                // once a token has actually been saved; otherwise the broadcast is ignored.
                if (iserror_flag) {
                    SharedPreferences prefs = getSharedPreferences("device_id", MODE_PRIVATE);
                    String restoredText = prefs.getString("device_id", "error");
                    if (!restoredText.equals("error")) {
                        store_server(restoredText);
                    }
                }
            }
        };
    }
}
