/*
 * Lets a signed-in user add an event to the events calendar with a title, an optional description
 * and start and end times. Before the activity is created, the saved language becomes the app and
 * default locale. A tap on the send button validates the fields, converts both times into the
 * calendar's format, and posts an add_event request with the auth key. Only the reply "success"
 * returns to the calendar. No reply shows a network warning whose retry sends the same request
 * again.
 */
package utilites;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import fragments.event_calender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import support.Warning;

/** Admin adds an event to the events calendar (tag add_event). */
public class add_event extends AppCompatActivity implements Warning.callback {
    private EditText title, description, start_date, end_date;
    /**
     * These hold the converted times; validation writes them and getParams reads them when the
     * request is built.
     */
    private String startdate, enddate;
    private String uid, auth_key;
    private Warning warning;
    private ProgressDialog pdialog;
    /**
     * Set before sending and cleared by either listener, so taps during a pending request send
     * nothing.
     */
    private boolean clicked = false;
    // typed as yyyy-MM-dd HH:mm, sent in the calendar's format
    private SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Fixed to Locale.US so month abbreviations and AM/PM stay in English, whatever language the
     * default locale was set to.
     */
    private SimpleDateFormat event_format = new SimpleDateFormat("yyyy MMM dd hh mm a", Locale.US);

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale has to be applied here, before onCreate, for setContentView to load resources
        // in that language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        // The saved language also becomes the JVM default, which affects any formatter created
        // without an explicit locale.
        Locale.setDefault(locale);
        // From Android N the context is replaced by one with the new configuration; older versions
        // update the existing resources in place.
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
        setContentView(R.layout.add_event);
        // The warning needs the root layout to attach to and this activity as its retry callback.
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db.close();
        SharedPreferences pref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");
        pdialog = new ProgressDialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.add_event));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);
        start_date = (EditText) findViewById(R.id.start_date);
        end_date = (EditText) findViewById(R.id.end_date);
        CardView send_button = (CardView) findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, so only that field shows an error; an end time
                // is checked only once the start time converts.
                if (title.getText().toString().trim().isEmpty()) {
                    title.setError(getString(R.string.enter_event_title));
                } else if ((startdate = format(start_date)) == null) {
                    start_date.setError(getString(R.string.enter_event_date));
                } else if ((enddate = format(end_date)) == null) {
                    end_date.setError(getString(R.string.enter_event_date));
                } else if (!clicked) {
                    clicked = true;
                    send();
                }
            }
        });
    }

    /**
     * Returns the field's time in the calendar format, or null if it does not parse. A time of
     * 14:30 is sent as 02 30 PM with a three-letter English month. The formatter is lenient by
     * default, so an out-of-range value such as month 13 rolls over instead of failing.
     */
    private String format(EditText field) {
        try {
            Date date = input_format.parse(field.getText().toString().trim());
            return event_format.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    void send() {
        pdialog.setMessage(getString(R.string.sending));
        pdialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each listener resets clicked, so the button works again after any outcome.
                pdialog.hide();
                clicked = false;
                Log.e("add_event", response);
                // Only the exact body "success" counts as created; any other body, including JSON,
                // shows the sending error.
                if (response.equals("success")) {
                    Toast.makeText(add_event.this, getString(R.string.event_created), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(add_event.this, event_calender.class);
                    // CLEAR_TOP returns to a calendar already in the back stack instead of
                    // stacking a second one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(add_event.this, getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.hide();
                clicked = false;
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The title and description are read when the request is built, so edits made
                // before that point are included.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "add_event");
                params.put("uid", uid);
                params.put("title", title.getText().toString());
                params.put("description", description.getText().toString());
                params.put("startdate", startdate);
                params.put("enddate", enddate);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, leads to the same exit as Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens the calendar, even if this screen was reached another way.
        startActivity(new Intent(this, event_calender.class));
        finish();
    }

    @Override
    public void retry() {
        warning.remove();
        send();
    }
}
